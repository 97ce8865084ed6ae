package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;

/**
 * This class defines what happens after event of 
 * pressing of button "synchronisation on" 
 *
 */
public class SyncOnAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    public SyncOnAction(VehicleTabbedPane tabbedPane) {
        // F4; the hot key title becomes "F4".
        super("Sync ON", KeyEvent.VK_F4);
        this.tabbedPane = tabbedPane;
    }

    public void doAction() {
        // Only sets the sync flag on the parent; that flag's users decide the effect.
        tabbedPane.getMainForm().setSyncValue(true);
    }
}
