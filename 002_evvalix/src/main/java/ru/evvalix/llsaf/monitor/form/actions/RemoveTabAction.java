/*
 * Removes a table tab: the constructor titles the action Remove, and doAction leaves the removal
 * to the tabbed pane's deleteTable.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие "удалить вкладку"
 */
public class RemoveTabAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    /**
     * Bound to F8.
     */
    public RemoveTabAction(VehicleTabbedPane tPane) {
        super("Remove", KeyEvent.VK_F8);
        tabbedPane = tPane;
    }

    @Override
    public void doAction() {
        tabbedPane.deleteTable();
    }
}
