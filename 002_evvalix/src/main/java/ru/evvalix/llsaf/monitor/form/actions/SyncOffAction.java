/*
 * Maps F5 to clearing the sync value: doAction passes false to the main form's setSyncValue,
 * reached through the tabbed pane.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие "Отключить синхронизацию"
 */
public class SyncOffAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    public SyncOffAction(VehicleTabbedPane tPane) {
        super("Sync OFF", KeyEvent.VK_F5);
        tabbedPane = tPane;
    }

    @Override
    public void doAction() {
        tabbedPane.getMainForm().setSyncValue(false);
    }
}
