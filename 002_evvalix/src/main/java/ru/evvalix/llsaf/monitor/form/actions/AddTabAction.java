/*
 * Maps F7 to adding a table tab: BasicAction derives the hot-key title F7, and doAction calls the
 * tabbed pane's addTable.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие "Добавить вкладку"
 */
public class AddTabAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    public AddTabAction(VehicleTabbedPane tPane) {
        super("Add tab", KeyEvent.VK_F7);
        tabbedPane = tPane;
    }

    @Override
    public void doAction() {
        tabbedPane.addTable();
    }
}
