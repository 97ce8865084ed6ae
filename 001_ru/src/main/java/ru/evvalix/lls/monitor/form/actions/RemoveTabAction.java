package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;

/**
 * The class implements removal of tab in the container
 * 
 */
public class RemoveTabAction extends BasicAction {

    /**
     * tab container
     */
    private VehicleTabbedPane tabbedPane;

    public RemoveTabAction(VehicleTabbedPane tabbedPane) {
        super("Remove", KeyEvent.VK_F8);
        this.tabbedPane = tabbedPane;
    }

    /**
     * Removes current tab in the container
     */
    public void doAction() {
        tabbedPane.deleteTable();
    }
}
