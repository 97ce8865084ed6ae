package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;

/**
 * The class implements button for adding an empty tab
 *
 */
public class AddTabAction extends BasicAction {

    /**
     * Tab's container
     */
    private VehicleTabbedPane tabbedPane;

    public AddTabAction(VehicleTabbedPane tabbedPane) {
        // F7; the hot key title becomes "F7".
        super("Add tab", KeyEvent.VK_F7);
        this.tabbedPane = tabbedPane;
    }

    /**
     * Adds tab
     */
    public void doAction() {
        // Adds a new tab with the arguments 0.0 and 0.
        tabbedPane.addTable(0.0, 0);
    }
}
