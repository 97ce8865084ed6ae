/*
 * Gives Swing actions a title, a hot-key code and a hot-key title, and runs the subclass's
 * doAction from actionPerformed only while enabled. Swing's key-value and property-change parts
 * are not kept: getValue returns null for every key, while putValue and the listener methods throw
 * UnsupportedOperationException.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Абстрактное действие Action. 
 * Обеспечивает поддержку свойств "заголовок" и "горячая клавиша"
 */
public abstract class BasicAction implements Action {

    private String title;
    private int hotKeyCode;
    private String hotKeyTitle;
    private boolean enabled = true;

    public BasicAction(String title, int hotKeyCode) {
        setTitle(title);
        setHotKeyCode(hotKeyCode, true);
    }

    public BasicAction(String title, int hotKeyCode, String hotKeyTitle) {
        setTitle(title);
        // Passes false so the key code does not overwrite the title given in the next call.
        setHotKeyCode(hotKeyCode, false);
        setHotKeyTitle(hotKeyTitle);
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setHotKeyCode(int value, boolean detectTitle) {
        hotKeyCode = value;
        if (detectTitle) {
            if (value >= KeyEvent.VK_F1 && value <= KeyEvent.VK_F12) {
                // Function keys F1 to F12 have consecutive codes, so VK_F7 minus VK_F1 plus 1
                // gives 7 and the title F7.
                setHotKeyTitle("F" + Integer.toString(value - KeyEvent.VK_F1 + 1));
            } else {
                // Any other key, such as a letter, gets the title UNKNOWN.
                setHotKeyTitle("UNKNOWN");
            }
        }
    }

    public abstract void doAction();

    public int getHotKeyCode() {
        return hotKeyCode;
    }

    public String getHotKeyTitle() {
        return hotKeyTitle;
    }

    public void setHotKeyTitle(String value) {
        hotKeyTitle = value;
    }

    @Override
    public Object getValue(String key) {
        return null;
    }

    @Override
    public void putValue(String key, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // A disabled action ignores key presses and other action events.
        if (enabled) {
            doAction();
        }
    }
}
