/*
 * Shows one vehicle's calibration tables as tabs of a Swing tabbed pane, at most five of them,
 * each a CalibrationTablePanel numbered by its tab index. The pane holds one output signal type
 * and min/max range, gives them to each new table and passes later changes to every table.
 * saveToFile checks every table before it writes anything, then writes all rows of all tables in
 * tab order to a single Cp1251 file. loadFromFile rebuilds the tabs from such a file. After each
 * addTable(volume, code) and each delete, the table count is passed on to the VehicleDetailsPanel.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.io.OutputSignalType;
import ru.evvalix.lls.monitor.util.CalibrationTable;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class VehicleTabbedPane extends JTabbedPane {

    private MainForm mainForm;
    /**
     * Details panel that takes the date, the table count, the captions and the vehicle id; the
     * pane only passes values to it.
     */
    private VehicleDetailsPanel vdp;
    /**
     * Signal type and range given to every table made from now on; changeOutputSignalType replaces
     * all three at once.
     */
    private OutputSignalType currentOutputSignalType;
    private double maxValue;
    private double minValue;
    private JLabel lOutputSignalType = new JLabel();
    private PropertyFile propertyFile;
    private LanguageFile languageFile;

    public VehicleTabbedPane(MainForm mainForm, PropertyFile propertyFile, LanguageFile languageFile) {
        super();
        this.propertyFile = propertyFile;
        this.languageFile = languageFile;
        this.mainForm = mainForm;
        vdp = new VehicleDetailsPanel(propertyFile, languageFile);
        vdp.setDate(new Date());
        this.currentOutputSignalType = OutputSignalType.OFF;
        // Default range is 0 to 4095 with the signal OFF until changeOutputSignalType is called.
        maxValue = 4095;
        minValue = 0;
        // Makes the first table, holding a single row of volume 0 and code 0.
        addTable(0,0);

        this.setSelectedIndex(0);
        refreshOutputSignalInfo();
    }

    private void refreshOutputSignalInfo() {
        // Doubles print with a fraction, so the defaults show as output=OFF; min=0.0; max=4095.0.
        lOutputSignalType.setText("<html><b>output</b>=" + currentOutputSignalType + ";" + "<br /><b>min</b>=" + minValue + "; <b>max</b>=" + maxValue + "");
        repaint();
    }

    public void changeOutputSignalType(OutputSignalType outputSignalType, double maxValue, double minValue) {
        this.currentOutputSignalType = outputSignalType;
        this.maxValue = maxValue;
        this.minValue = minValue;
        // Every tab's table gets the new type and range, so existing tables and tables added later
        // agree.
        for (Component component : this.getComponents()) {
            if (component instanceof CalibrationTablePanel) {
                CalibrationTablePanel calibrationTablePanel = (CalibrationTablePanel) component;
                calibrationTablePanel.changeOutputSignalType(outputSignalType, maxValue, minValue);
            }
        }
        refreshOutputSignalInfo();
    }

    public void addTable() {
        int idx = this.getComponentCount();
        // Tab indexes run 0 to 4, so a sixth table is refused without any message.
        if (idx > 4) {
            return;
        }
        add(mainForm.getLanguageFile().getProperty("0111", "###"), new CalibrationTablePanel(mainForm, idx, propertyFile, languageFile) {

            @Override
            public void addValue() {
                // Proposes the next volume by extending the last step: rows 10 and 15 give 15 - 15
                // + ... that is 15 + (15 - 10) = 20; a single row of 7 gives 14; an empty table
                // gives 0. Here a cell that is not a number string ends the call with an
                // exception.
                double l = 0d;
                int rowCount = getModel().getRowCount();
                if (rowCount >= 2) {
                    double lastValue = Double.parseDouble((String) (getModel().getValueAt(rowCount - 1, 0)));
                    double pastValue = Double.parseDouble((String) (getModel().getValueAt(rowCount - 2, 0)));
                    l = lastValue - pastValue + lastValue;

                } else if (rowCount == 1) {
                    double value = Double.parseDouble((String) (getModel().getValueAt(rowCount - 1, 0)));
                    l = value * 2;
                }
                // The code is the main form's current level rounded to two decimals while sync is
                // on, otherwise 0; the volume is made non-negative.
                double level = (mainForm.getSyncValue()) ? roundResult(mainForm.getLevel(),100) : 0;
        		this.addRow(Math.abs(l), level);
            }
        });
        // The new tab is selected first, so the cast below reaches the table just added.
        this.setSelectedIndex(getComponentCount() - 1);
        ((CalibrationTablePanel) getSelectedComponent()).changeOutputSignalType(currentOutputSignalType, maxValue, minValue);
    }

    /**
     * Rounds to 1/scale precision; with scale 100, 3.14159 becomes 3.14.
     */
    private double roundResult(double l, int scale) {
        l = l * scale;
        double rounded = Math.round(l);
        return rounded / scale;
    }

    /**
     * Same limit as addTable(), but the new table starts with the given row and the details
     * panel's table count is updated.
     */
    public void addTable(double volume, double code) {
        int idx = this.getComponentCount();
        if (idx > 4) {
            return;
        }

        CalibrationTablePanel calibrationTablePanel = new CalibrationTablePanel(mainForm, idx, propertyFile, languageFile) {

            @Override
            public void addValue() {
                double l = 0d;
                int rowCount = getModel().getRowCount();
                if (rowCount >= 2) {
                    double lastValue;
                    try {
                        lastValue = Double.parseDouble((String) (getModel().getValueAt(rowCount - 1, 0)));
                    } catch (NumberFormatException e) {
                        lastValue = 0;
                    }
                    double pastValue;
                    try {
                        pastValue = Double.parseDouble((String) (getModel().getValueAt(rowCount - 2, 0)));
                    } catch (NumberFormatException e) {
                        pastValue = 0;
                    }
                    // A cell that does not parse counts as 0: last "abc" and previous 5 give 0 - 5
                    // + 0 = -5, which Math.abs turns into 5.
                    l = lastValue - pastValue + lastValue;
                } else if (rowCount == 1) {
                    try {
                        double value = Double.parseDouble((String) (getModel().getValueAt(rowCount - 1, 0)));
                        l = value * 2;
                    } catch (NumberFormatException e) {
                        l = 0;
                    }
                }
            	double level = (mainForm.getSyncValue()) ? roundResult(mainForm.getLevel(),100) : 0;
            	this.addRow(Math.abs(l), level);
            }
        };
        // A table starts with the pane's signal type and range; the first row must be added before
        // the panel goes into the tab strip.
        calibrationTablePanel.changeOutputSignalType(currentOutputSignalType, maxValue, minValue);
        calibrationTablePanel.addRow(volume, code);
        add(mainForm.getLanguageFile().getProperty("0111", "###"), calibrationTablePanel);
        setTableCount();
        // The new table becomes the selected tab.
        this.setSelectedIndex(getComponentCount() - 1);
    }

    public void deleteTable() {
        Component currentComp = getSelectedComponent();
        // Deletes only a calibration tab, and only while more than one remains, so at least one
        // table always stays.
        if (currentComp instanceof CalibrationTablePanel && getComponentCount() > 1) {
            // Removes the selected tab; the tabs after it shift down by one.
            this.remove(getSelectedComponent());
            
            // Every tab is a table, so renumbering begins at tab 0.
            for (int i = 0; i < getComponentCount(); i++) {
                currentComp = getComponentAt(i);
                if (currentComp instanceof CalibrationTablePanel) {
                    setTitleAt(i, mainForm.getLanguageFile().getProperty("0111", "###"));
                    CalibrationTablePanel calibrationTablePanel = (CalibrationTablePanel) currentComp;
                    // Sensor numbers follow tab positions again: after deleting tab 1 of three,
                    // the former tab 2 becomes sensor 1.
                    calibrationTablePanel.setSensorNmb(i);
                }
            }
            setTableCount();
        }
    }

    public MainForm getMainForm() {
        return mainForm;
    }

    /**
     * Returns false after showing a message when a table holds a value that is not a number, and
     * throws when a table fails its check, so the caller shows that message. Tables are
     * concatenated in the file, and loadFromFile splits them again where the volume stops rising.
     */
    public boolean saveToFile(File file) throws IOException, Exception {
        // Every table is checked before the file is opened, so a failing table leaves any existing
        // file untouched.
        for (int i = 0; i < getComponentCount(); i++) {
            Component cmp = getComponentAt(i);
            if (cmp instanceof CalibrationTablePanel) {
            	CalibrationTablePanel ct = (CalibrationTablePanel) cmp;
                try {
                switch(ct.checkTable()) {
                case 1:
                    // Check result 1 gives message 0084 and result 2 gives message 0085, each
                    // after message 0086 and the tab index.
                    throw new Exception(mainForm.getLanguageFile().getProperty("0086", "###") + " " + i + ":\n" + mainForm.getLanguageFile().getProperty("0084", "###"));
                case 2:
                    throw new Exception(mainForm.getLanguageFile().getProperty("0086", "###") + " " + i + ":\n" + mainForm.getLanguageFile().getProperty("0085", "###"));
                }
                }catch(NumberFormatException ex) {
                    // Shows message 0087 and the part of the exception text from its first quote
                    // onward, e.g. "abc" from For input string: "abc".
                    mainForm.showMessage(mainForm.getLanguageFile().getProperty("0087", "###") + ": "
                            + ex.getMessage().substring(ex.getMessage().indexOf("\"")));
                    return false;
                }
            } else {
                throw new Exception("Component #" + i + " is not instance of CalibrationTable");
            }
        }
        // The with-resources block closes the writer even when a write fails.
        try (OutputStreamWriter fileOutputStream = new OutputStreamWriter(new FileOutputStream(file), "Cp1251")) {
            DefaultTableModel tableModel;
            double tenths;
            for (int i = 0; i < getComponentCount(); i++) {
                tableModel = ((CalibrationTablePanel) getComponentAt(i)).getModel();
                for (int j = 0; j < tableModel.getRowCount(); j++) {
                    // The volume is stored in tenths and cut to an int: 12.34 becomes 123.4 and is
                    // written as 123, and the code cell is written as the model holds it, giving
                    // lines such as 123;45;.
                    tenths = 10 * Double.parseDouble((String) tableModel.getValueAt(j, 0));
                    fileOutputStream.write("" + (int) tenths + ";" + tableModel.getValueAt(j, 1) + ";\n");
                }
            }
        }
        return true;
    }

    /**
     * Reads a file written by saveToFile back into tables, in place of the tabs there now: a new
     * table starts where the volume stops rising, up to the five tables that addTable allows. A
     * line that is not "volume*10;code;" gives message 0100 and leaves the tabs as they were; a
     * table that then fails its check gives the message that saving it would.
     */
    public boolean loadFromFile(File file) throws IOException {
        List<double[]> rows = new ArrayList<double[]>();
        try {
            // The whole file is read as Cp1251, the charset saveToFile writes with, and blank
            // lines are skipped.
            for (String line : Files.readAllLines(file.toPath(), Charset.forName("Cp1251"))) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // split drops trailing empty fields, so both 123;45; and 123;45 give two fields,
                // while any other count is treated as a bad line.
                String[] fields = line.split(";");
                if (fields.length != 2) {
                    throw new NumberFormatException(line);
                }
                // The volume field must be an integer number of tenths, e.g. 123 becomes 12.3, and
                // a value such as 12.3 fails to parse.
                rows.add(new double[] {Integer.parseInt(fields[0].trim()) / 10d, Double.parseDouble(fields[1].trim())});
            }
        } catch (NumberFormatException ex) {
            // Rows read before a bad line are discarded, so a bad line and an empty file both end
            // at message 0100.
            rows.clear();
        }
        if (rows.isEmpty()) {
            mainForm.showMessage(mainForm.getLanguageFile().getProperty("0100", "###"));
            return false;
        }
        // The old tabs are removed only after the whole file has parsed.
        removeAll();
        double lastVolume = 0;
        for (double[] row : rows) {
            // Example: volumes 0, 10, 20, 0, 15 give table 0 with 0, 10, 20 and table 1 with 0,
            // 15, because 0 is not above 20. The first row always starts a table, since no tab
            // exists yet.
            if (getComponentCount() > 0 && row[0] > lastVolume) {
                ((CalibrationTablePanel) getComponentAt(getComponentCount() - 1)).addRow(row[0], row[1]);
            } else if (getComponentCount() > 4) {
                // Once five tables exist, a row that would start a sixth ends the load, and it and
                // all later rows are dropped.
                break;
            } else {
                addTable(row[0], row[1]);
            }
            lastVolume = row[0];
        }
        for (int i = 0; i < getComponentCount(); i++) {
            // On a failed check the loaded tabs stay in the pane and false is returned.
            switch (((CalibrationTablePanel) getComponentAt(i)).checkTable()) {
                case 1:
                    mainForm.showMessage(mainForm.getLanguageFile().getProperty("0086", "###") + " " + i + ":\n" + mainForm.getLanguageFile().getProperty("0084", "###"));
                    return false;
                case 2:
                    mainForm.showMessage(mainForm.getLanguageFile().getProperty("0086", "###") + " " + i + ":\n" + mainForm.getLanguageFile().getProperty("0085", "###"));
                    return false;
            }
        }
        return true;
    }

    private int checkTable(CalibrationTable table) {
        table.sort();
        if (table.getSize() <= 1) {
            return 0;
        }
        int previous = table.getValue(0);
        int val;
        for (int i = 1; i < table.getSize(); i++) {
            val = table.getValue(i);
            if (val == previous) {
                return 1;
            }
            previous = val;
        }
        if (table.getCode(0) < table.getCode(table.getSize() - 1)) {
            previous = table.getCode(0);
            int code;
            for (int i = 1; i < table.getSize(); i++) {
                code = table.getCode(i);
                if (code <= previous) {
                    return 2;
                }
                previous = code;
            }
        } else {
            previous = table.getCode(table.getSize() - 1);
            int code;
            for (int i = table.getSize() - 2; i >= 0; i--) {
                code = table.getCode(i);
                if (code <= previous) {
                    return 2;
                }
                previous = code;
            }
        }
        return 0;
    }

    public void setTableCount() {
        // Every tab is a table.
        vdp.setTableCount(getComponentCount());
    }

    public int getVehicleId() {
        return vdp.getVehicleId();
    }

    /**
     * Each tab takes its title from key 0111 of the new captions, and the details panel and each
     * table get the captions too.
     */
    public void setCaptions(LanguageFile newCaptions) {
        languageFile = newCaptions;
        vdp.setCaptions(newCaptions);
        for (int i = 0; i < getComponentCount(); i++) {
            this.setTitleAt(i, newCaptions.getProperty("0111", "###"));
            if (this.getComponent(i) instanceof CalibrationTablePanel) {
                ((CalibrationTablePanel) this.getComponent(i)).setCaptions(newCaptions);
            }
        }
    }
}
