/*
 * Registers each action on the parent pane so its hot key, pressed with no modifiers, triggers it
 * while the pane's window has focus; actions are numbered in the order added.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.util.ArrayList;

import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;

/**
 *Список команд
 */
public class BasicActionList {

    private ArrayList<BasicAction> actions = new ArrayList<BasicAction>();
    private JLayeredPane pane;

    public BasicActionList(JLayeredPane parent) {
        pane = parent;
    }

    public void addAction(BasicAction action) {
        actions.add(action);
        // Input map 2 is the window-wide map; the binding name uses the size after adding, so the
        // first action is action1.
        pane.getInputMap(2).put(
            KeyStroke.getKeyStroke(action.getHotKeyCode(), 0),
            "action" + Integer.toString(actions.size()));
        pane.getActionMap().put("action" + Integer.toString(actions.size()),
            action);
    }

    public BasicAction getAction(int index) {
        if (index >= 0 && index < actions.size()) {
            return actions.get(index);
        } else {
            return null;
        }
    }
}
