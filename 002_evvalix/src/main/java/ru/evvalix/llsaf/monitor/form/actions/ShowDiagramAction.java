/*
 * Maps F1 to showing the diagram of the selected tab when it is a calibration table panel, passing
 * the tab's index; other tabs are ignored.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие Показать диаграмму.
 */
public class ShowDiagramAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;

    public ShowDiagramAction(VehicleTabbedPane tPane) {
        super("Diagram", KeyEvent.VK_F1);
        tabbedPane = tPane;
    }

    @Override
    public void doAction() {
        if (tabbedPane.getSelectedComponent() instanceof CalibrationTablePanel) {
            try {
                ((CalibrationTablePanel) tabbedPane.getSelectedComponent()).
                        showDiagram(tabbedPane.getSelectedIndex());
            } catch (NumberFormatException e) {
                // Shows the message from its first double quote on, so For input string: "1,5"
                // becomes "1,5" after the text for key 0087.
                tabbedPane.getMainForm().showMessage(tabbedPane.getMainForm().getLanguageFile().getProperty("0087", "###") + ": " + e.getMessage().substring(e.getMessage().indexOf("\"")));
            }
        }
    }
}
