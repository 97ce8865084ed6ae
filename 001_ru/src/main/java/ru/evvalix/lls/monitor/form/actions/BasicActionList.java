/*
 * Keeps an ordered list of actions and binds each action's hot key on a layered pane, so the key
 * fires the action whenever the pane's window has focus.
 */
package ru.evvalix.lls.monitor.form.actions;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;

/**
 * List of basic actions, connected with MainForm
 */
public class BasicActionList {

    private ArrayList<BasicAction> actions;
    private JLayeredPane pane;

    public BasicActionList(JLayeredPane pane) {
        actions = new ArrayList<BasicAction>();
        this.pane = pane;
    }

    public void addAction(BasicAction action) {
        actions.add(action);
        // The binding name comes from the list size after adding, so the first action gets action1
        // in both maps; the key stroke has no modifiers.
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(action.getHotKeyCode(), 0), "action" + actions.size());
        pane.getActionMap().put("action" + actions.size(), action);
    }

    public BasicAction getAction(int index) {
        if(index >= 0 && index < actions.size()) {
            return actions.get(index);
        } else {
            return null;
        }
    }

}
