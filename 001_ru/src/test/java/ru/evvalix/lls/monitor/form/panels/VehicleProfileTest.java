/*
 * Saves a vehicle profile of two calibration tables, four temperature pages and vehicle details to
 * an XML file, then disturbs all of them and checks that loadFromFile restores each. Three damaged
 * copies of the file then make loadFromFile return null, each with its own message, and leave the
 * tabs as they were.
 */
package ru.evvalix.lls.monitor.form.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ru.evvalix.lls.monitor.form.Gui;
import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.TemperatureProfile;

public class VehicleProfileTest {

    /**
     * Builds a 64-char page whose char i is (seed + 7i) & 0xFF, so every char stays in 0..255; for
     * seed 150, char 0 is 150, char 15 is 255 and char 16 wraps to 6.
     */
    private static String page(int seed) {
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            page.append((char) ((seed + i * 7) & 0xFF));
        }
        return page.toString();
    }

    @Test
    public void savedProfileLoadsBackIntoTheTabs() throws Exception {
        MainForm form = new MainForm();
        VehicleTabbedPane pane = new VehicleTabbedPane(form, form.getPropertyFile(), form.getLanguageFile());
        CalibrationTablePanel first = (CalibrationTablePanel) pane.getComponentAt(1);
        // The table already holds one row, so these become rows 1 and 2, as the checks below read
        // them.
        first.addRow(10.5, 100);
        first.addRow(20, 300);
        pane.addTable(5, 40);
        ((CalibrationTablePanel) pane.getComponentAt(2)).addRow(15, 90);
        for (int i = 0; i < 4; i++) {
            form.getSystemConfiguration().setTemperatureTablePage(i, page(i * 50));
        }
        VehicleDetailsPanel details = Gui.field(pane, "vdp");
        details.setVehicleId(4242);
        details.setRegNumber("A123BC");
        File file = File.createTempFile("vehicle", ".xml");
        assertTrue(pane.saveToFile(file, form.getSystemConfiguration().getTemperatureProfile()));

        // Each of these three changes must be undone by the load: the extra table, the id and the
        // temperature pages.
        pane.addTable(1, 1);
        details.setVehicleId(1);
        form.getSystemConfiguration().resetTemperatureTables();
        TemperatureProfile loaded = pane.loadFromFile(file);

        assertNotNull(loaded);
        assertEquals(4242, details.getVehicleId());
        assertEquals("A123BC", details.getRegNumber());
        assertEquals(page(150), loaded.getPage(3));
        assertEquals(3, pane.getComponentCount());
        CalibrationTablePanel table = (CalibrationTablePanel) pane.getComponentAt(1);
        assertEquals(3, table.getModel().getRowCount());
        // Cells come back as strings; the 15 added to the second table reads as 15.0.
        assertEquals("10.5", table.getModel().getValueAt(1, 0));
        assertEquals("300", table.getModel().getValueAt(2, 1));
        assertEquals("15.0", ((CalibrationTablePanel) pane.getComponentAt(2)).getModel().getValueAt(1, 0));

        String saved = Files.readString(file.toPath());
        Files.writeString(file.toPath(), "<other/>");
        assertNull(pane.loadFromFile(file));
        Gui.message(form.getLanguageFile().getProperty("0100", ""));
        Files.writeString(file.toPath(), saved.replace("value=\"105\"", "value=\"200\""));
        assertNull(pane.loadFromFile(file));
        Gui.message(form.getLanguageFile().getProperty("0084", ""));
        // The regex drops the two chars right after the page 1 tag, leaving that page short.
        Files.writeString(file.toPath(), saved.replaceFirst("<Page number=\"1\">..", "<Page number=\"1\">"));
        assertNull(pane.loadFromFile(file));
        Gui.message(form.getLanguageFile().getProperty("0103", ""));
        assertEquals(3, pane.getComponentCount());
    }
}
