package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие "следующая вкладка"
 */
public class NextTabAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    /**
     * Bound to F6: selects the next tab, from the last one back to the first.
     */
    public NextTabAction(VehicleTabbedPane tPane) {
        super("Next tab", KeyEvent.VK_F6);
        tabbedPane = tPane;
    }

    @Override
    public void doAction() {
        // Wraps around: with 5 tabs, index 4 goes to 0.
        tabbedPane.setSelectedIndex((tabbedPane.getSelectedIndex() + 1) % tabbedPane.getTabCount());
    }
}
