package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Basic Action class for MainForm functionality
 */
public abstract class BasicAction implements Action {

    private boolean enabled = true;
    private String title;
    private int hotKeyCode;
    /**
     * String that presents key hotKeyCode in string representation
     */
    private String hotKeyTitle;

    public BasicAction(String title, int hotKeyCode) {
        setTitle(title);
        // Derives the hot key title from the code, so only F1 to F12 get a readable title here.
        setHotKeyCode(hotKeyCode, true);
    }

    public BasicAction(String title, int hotKeyCode, String hotKeyTitle) {
        setTitle(title);
        // The explicit title below is kept because the code does not overwrite it.
        setHotKeyCode(hotKeyCode, false);
        setHotKeyTitle(hotKeyTitle);
    }

    /**
     * Set a new title for the action
     * @param title New action title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set a new hot key code for the action
     * @param hotKeyCode New hot key code
     * @param setTitleFromCode Set new hotkey title depending on hotkeycode. For hotkey FN(1-12) only.
     */
    public void setHotKeyCode(int hotKeyCode, boolean setTitleFromCode) {
        this.hotKeyCode = hotKeyCode;
        if(setTitleFromCode) {
            if(hotKeyCode >= KeyEvent.VK_F1 && hotKeyCode <= KeyEvent.VK_F12) {
                // VK_F1 is 112, so subtracting 111 maps F1..F12 to "F1".."F12"; other codes get
                // "UNKNOWN".
                setHotKeyTitle("F"+(hotKeyCode-111));
            } else {
                setHotKeyTitle("UNKNOWN");
            }
        }

    }

    public int getHotKeyCode() {
        return hotKeyCode;
    }

    public String getHotKeyTitle() {
        return hotKeyTitle;
    }

    public void setHotKeyTitle(String hotKeyTitle) {
        this.hotKeyTitle = hotKeyTitle;
    }

    @Override
    public Object getValue(String key) {
        // No key-value storage: every key reads as null, so Swing sees no name, icon or mnemonic
        // for this action.
        return null; 
    }

    @Override
    public void putValue(String key, Object value) {
        // Any Swing code that stores a property on this action throws here, as do the listener
        // methods below.
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void setEnabled(boolean newValue) {
        enabled = newValue;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A disabled action ignores key presses and events, without listeners being told of the
        // state change.
        if(enabled) {
            doAction();
        }
    }

    /**
     * Runs the action's work; called only while the action is enabled.
     */
    public abstract void doAction();

}
