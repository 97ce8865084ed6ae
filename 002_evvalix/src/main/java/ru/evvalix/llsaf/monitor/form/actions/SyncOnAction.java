/*
 * Maps F4 to setting the sync value: doAction passes true to the main form's setSyncValue, reached
 * through the tabbed pane.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие "Включить синхронизацию"
 */
public class SyncOnAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    public SyncOnAction(VehicleTabbedPane tPane) {
        super("Sync ON", KeyEvent.VK_F4);
        tabbedPane = tPane;
    }

    @Override
    public void doAction() {
        tabbedPane.getMainForm().setSyncValue(true);
    }
}
