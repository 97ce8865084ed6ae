/*
 * Bound to F2 and labelled Save, the action stops monitoring, flags the form as saving to a file,
 * clears the temperature tables and requests sensor page 4.
 */
package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.GetPageDataMessage;

/**
 * The class performs function of saving profile's temperature 
 * dependence in the file
 *
 */
public class SaveVehicleProfileAction extends BasicAction {

    private MainForm mainForm;

    public SaveVehicleProfileAction(MainForm mainForm) {
        super("Save", KeyEvent.VK_F2);
        this.mainForm = mainForm;
    }

    public void doAction() {
        mainForm.setMonitoring(false);
        mainForm.setSavingToFile(true);
        mainForm.getSystemConfiguration().resetTemperatureTables();
        // Sent last, so the form flags and cleared tables are already set when a reply is handled.
        mainForm.getSensor().sendMessage(new GetPageDataMessage(PageNumber.PAGE_4));
    }
}
