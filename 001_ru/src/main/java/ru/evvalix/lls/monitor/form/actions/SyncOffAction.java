package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;

/**
 * This class defines what happens after event of 
 * pressing of button "synchronisation off" 
 *
 */
public class SyncOffAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    public SyncOffAction(VehicleTabbedPane tabbedPane) {
        // F5; the hot key title becomes "F5".
        super("Sync OFF", KeyEvent.VK_F5);
        this.tabbedPane = tabbedPane;
    }

    public void doAction() {
        // Only clears the sync flag on the parent; that flag's users decide the effect.
        tabbedPane.getMainForm().setSyncValue(false);
    }
}
