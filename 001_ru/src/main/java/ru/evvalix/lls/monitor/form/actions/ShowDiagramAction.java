/*
 * Bound to F1, it shows the diagram of the selected tab when that tab is a calibration table
 * panel, passing its index, and turns a NumberFormatException into a message.
 */
package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;

public class ShowDiagramAction extends BasicAction {
    
    // Link to VehicleTabbedPane with inside tab/diagram
    private VehicleTabbedPane tabbedPane;

    public ShowDiagramAction(VehicleTabbedPane tabbedPane) {
        super("Diagram", KeyEvent.VK_F1);
        this.tabbedPane = tabbedPane;
    }

    @Override
    public void doAction() {
        if (tabbedPane.getSelectedComponent() instanceof CalibrationTablePanel) {
            try {
                ((CalibrationTablePanel) tabbedPane.getSelectedComponent()).showDiagram(tabbedPane.getSelectedIndex());
            } catch (NumberFormatException iae) {
                // Only the exception text from its first double quote onward is shown: For input
                // string: "1,5" becomes "1,5".
                tabbedPane.getMainForm().showMessage(tabbedPane.getMainForm().getLanguageFile().getProperty("0087", "###") + ": " + iae.getMessage().substring(iae.getMessage().indexOf("\"")));
            }
        }
    }

}
