/*
 * Lets the user pick a .txt file in a chooser dialog over the main form and loads it into the
 * tabbed pane's tables; a read failure is shown as a message instead of being thrown.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import ru.evvalix.lls.monitor.util.MyFileChooser;
import ru.evvalix.lls.monitor.util.SimpleFilter;
import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие Загрузить профиль автомобиля
 */
public class LoadVehicleProfileAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;
    private MainForm mainForm;

    /**
     * Bound to F3: loads a table file saved with F2 back into the tables.
     */
    public LoadVehicleProfileAction(VehicleTabbedPane vTP, MainForm mForm) {
        super("Load", KeyEvent.VK_F3);
        tabbedPane = vTP;
        mainForm = mForm;
    }

    @Override
    public void doAction() {
        MyFileChooser ch = new MyFileChooser();
        ch.setFileFilter(new SimpleFilter("txt", "(*.txt)"));
        ch.setDialogTitle("Load Calibration Table");
        ch.showOpenDialog(mainForm);
        File f = ch.getSelectedFile();
        // Closing or cancelling the dialog, or a selection the chooser does not approve, loads
        // nothing.
        if (f == null || !ch.isSelectionApproved()) {
            return;
        }
        try {
            tabbedPane.loadFromFile(f);
        } catch (IOException ex) {
            // Message key 0060 falls back to ### when the language file lacks it.
            mainForm.showMessage(mainForm.getLanguageFile().getProperty("0060", "###") + ": " + ex.getMessage());
        }
    }
}
