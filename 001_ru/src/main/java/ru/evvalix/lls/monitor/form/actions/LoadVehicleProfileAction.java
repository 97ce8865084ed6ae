/*
 * Lets the user pick an XML vehicle profile, loads it into the tabbed pane, then checks every
 * calibration table tab. Only when loading and all checks succeed does it save the file's absolute
 * path and name in the property file and mark the profile as loaded from file. The chooser starts
 * in the stored vehicleConfig path, and its labels are translated from the language file. Each
 * failure is reported through the main form's showMessage, and work then goes on to the next step.
 */
package ru.evvalix.lls.monitor.form.actions;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.MyFileChooser;
import ru.evvalix.lls.monitor.util.SimpleFilter;
import ru.evvalix.lls.monitor.util.TemperatureProfile;

public class LoadVehicleProfileAction extends BasicAction {

    private VehicleTabbedPane tabbedPane;
    private MainForm mainForm;

    public LoadVehicleProfileAction(VehicleTabbedPane tabbedPane, MainForm mainForm) {
        // F3 falls in the F1 to F12 range, so the base constructor sets the hot key title to "F" +
        // (114 - 111) = "F3".
        super("Load", KeyEvent.VK_F3);
        this.tabbedPane = tabbedPane;
        this.mainForm = mainForm;
    }

    @Override
    public void doAction() {
        LanguageFile lf = tabbedPane.getMainForm().getLanguageFile();
        MyFileChooser fc = new MyFileChooser();
        fc.setFileFilter(new SimpleFilter("xml", lf.getProperty("VDDIALOG2", "###") + " (*.xml)"));
        // An empty string is used when no earlier successful load has stored a path.
        fc.setCurrentDirectory(new File(tabbedPane.getMainForm().getPropertyFile().getProperty("vehicleConfig", "")));
        fc.setDialogTitle(lf.getProperty("VDDIALOG0", "###"));
        fc.setAcceptAllFileFilterUsed(false);
        // These UIManager defaults are global and must be set before updateUI so that this chooser
        // shows the translated texts; they stay in place for later choosers.
        UIManager.put("FileChooser.fileNameLabelText", lf.getProperty("DIAL0000", "#") + ":");
        UIManager.put("FileChooser.lookInLabelText", lf.getProperty("DIAL0001", "#") + ":");
        UIManager.put("FileChooser.filesOfTypeLabelText", lf.getProperty("DIAL0002", "#") + ":");
        UIManager.put("FileChooser.saveButtonText", lf.getProperty("DIAL0003", "#"));
        UIManager.put("FileChooser.openButtonText", lf.getProperty("DIAL0004", "#"));
        UIManager.put("FileChooser.cancelButtonText", lf.getProperty("DIAL0005", "#"));
        UIManager.put("FileChooser.lookInLabelText", lf.getProperty("DIAL0006", "#") + ":");
        UIManager.put("FileChooser.saveInLabelText", lf.getProperty("DIAL0001", "#") + ":");
        UIManager.put("FileChooser.directoryOpenButtonText", lf.getProperty("DIAL0004", "#"));
        fc.updateUI();
        fc.showOpenDialog(tabbedPane.getMainForm());
        File file = fc.getSelectedFile();
        if (file != null) {
            // Nothing is loaded unless a file is selected and the chooser reports the selection as
            // approved.
            if (fc.isSelectionApproved()) {
                TemperatureProfile tp = null;
                // error collects every failure below and decides whether the properties are
                // updated at the end.
                boolean error = false;
                try {
                    tp = tabbedPane.loadFromFile(file);
                } catch (ParserConfigurationException pce) {
                    error = true;
                    tabbedPane.getMainForm().showMessage(lf.getProperty("0060", "###") + ": " + pce.toString());
                } catch (SAXException saxe) {
                    error = true;
                    tabbedPane.getMainForm().showMessage(lf.getProperty("0060", "###") + ": " + saxe.toString());
                } catch (IOException ioe) {
                    error = true;
                    tabbedPane.getMainForm().showMessage(lf.getProperty("0060", "###") + ": " + ioe.toString());
                } catch (Exception e) {
                    error = true;
                    tabbedPane.getMainForm().showMessage(lf.getProperty("0060", "###") + ": " + e.toString());
                }
                CalibrationTablePanel ctp;
                // Tabs are walked from the last one down to index 1, and each is cast to
                // CalibrationTablePanel; tab 0 is skipped. With three tabs, i takes the values 2
                // and 1. checkTable returning 0 passes, 1 and 2 show a message naming the tab
                // index with different reasons, and any other value fails silently.
                for (int i = tabbedPane.getComponentCount() - 1; i >= 1; i--) {
                    ctp = (CalibrationTablePanel) tabbedPane.getComponentAt(i);
                    switch (ctp.checkTable()) {
                        case 0:
                            break;
                        case 1:
                            error = true;
                            tabbedPane.getMainForm().showMessage(tabbedPane.getMainForm().getLanguageFile().getProperty("0086", "###") +
                                    " " + i + ":\n" + tabbedPane.getMainForm().getLanguageFile().getProperty("0084", "###"));
                            break;
                        case 2:
                            error = true;
                            tabbedPane.getMainForm().showMessage(tabbedPane.getMainForm().getLanguageFile().getProperty("0086", "###") +
                                    " " + i + ":\n" + tabbedPane.getMainForm().getLanguageFile().getProperty("0092", "###"));
                            break;
                        default:
                            error = true;
                            break;
                    }
                }
                // tp is null-checked because loadFromFile may return null without throwing, which
                // leaves error false.
                if (!error) {
                    tabbedPane.getMainForm().getPropertyFile().setProperty("vehicleConfig", file.getAbsolutePath());
                    tabbedPane.getMainForm().getPropertyFile().setProperty("vehicleFileName", file.getName());
                    if (tp != null) {
                        tp.setLoadedFromFile(true);
                    }
                }
            }
        }
    }
}
