package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;

/**
 * The class implements switching to the next tab in the container
 *
 */
public class NextTabAction extends BasicAction {

    /**
     * tab container
     */
    private VehicleTabbedPane tabbedPane;

    public NextTabAction(VehicleTabbedPane tabbedPane) {
        super("Next tab", KeyEvent.VK_F6);
        this.tabbedPane = tabbedPane;
    }

    /**
     * Selects the next tab, from the last one back to the first
     */
    public void doAction() {
        // Wraps past the last tab: with 3 tabs, index 2 goes to 0. This needs at least one tab,
        // since a count of 0 divides by zero.
        tabbedPane.setSelectedIndex((tabbedPane.getSelectedIndex() + 1) % tabbedPane.getTabCount());
    }
}
