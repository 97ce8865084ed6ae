package ru.evvalix.llsaf.monitor.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.evvalix.lls.monitor.form.Gui.click;
import static ru.evvalix.lls.monitor.form.Gui.dialogWith;
import static ru.evvalix.lls.monitor.form.Gui.field;
import static ru.evvalix.lls.monitor.form.Gui.message;
import static ru.evvalix.lls.monitor.form.Gui.onEdt;
import static ru.evvalix.lls.monitor.form.Gui.waitFor;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.evvalix.lls.monitor.form.Gui;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.llsaf.monitor.form.actions.PrintTableAction;
import ru.evvalix.llsaf.monitor.form.dialogs.AdjustmentDialog;
import ru.evvalix.llsaf.monitor.form.dialogs.ConnectionSettingsDialog;
import ru.evvalix.llsaf.monitor.form.dialogs.FirmwareEncryptorDialog;
import ru.evvalix.llsaf.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.llsaf.monitor.form.panels.SensorParametersPanel;
import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;
import sensorstub.SensorStandIn;

/**
 * Siensor Monitor's sensor jobs, driven through its window, in engineering mode, against the analog
 * sensor stand-in; all jobs share one window, in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiensorJobsTest {

    private static SensorStandIn sensor;
    private static ServerSocket server;
    private static MainForm form;
    private static LanguageFile captions;
    private static File omz;

    @BeforeClass
    public static void openWindow() throws Exception {
        // The file is overwritten whole, so no setting from an earlier run is kept.
        Files.writeString(Paths.get("siensor_d.settings"), "EXPERT_MODE=1\n");
        Files.createDirectories(Paths.get("language"));
        // The language file is copied from the classpath to language/Siensor.loc, the name that s2
        // later expects saved as langfile.
        try (InputStream loc = MainForm.class.getResourceAsStream("/language/Siensor.loc")) {
            Files.copy(loc, Paths.get("language/Siensor.loc"), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new ServerSocket(0);
        sensor = new SensorStandIn(true);
        sensor.start(server);
        System.setProperty("javax.comm.ports", "COM1=localhost:" + server.getLocalPort() + ",COM2=localhost:1");
        onEdt(() -> {
            form = new MainForm();
            form.setVisible(true);
            form.openPort();
        });
        captions = form.getLanguageFile();
        message("Инженерном");
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        onEdt(form::dispose);
        server.close();
    }

    private static SensorParametersPanel parameters() {
        // The first SensorParametersPanel in the content pane holds the parameter fields read by
        // reflection below.
        return Gui.all(form.getContentPane(), SensorParametersPanel.class).get(0);
    }

    private static void monitoring() {
        // Monitoring is reached only when the process is MONITORING and the form's private
        // monitoring flag is true, within 30 s.
        waitFor("monitoring", () -> form.getProcess() == MonitorProcess.MONITORING && (Boolean) field(form, "monitoring"), 30000);
    }

    /** Changes page 3 on the sensor, keeping its CRC right. */
    private static void changePage3(int offset, int value) {
        synchronized (sensor) {
            sensor.pages[3][offset] = (byte) value;
            // Byte 63 holds the CRC8 of bytes 0 to 62, so it is recomputed after every change and
            // the page keeps passing its check.
            sensor.pages[3][63] = (byte) SensorStandIn.crc8(sensor.pages[3], 63);
        }
    }

    private static String passport() {
        // ISO-8859-1 turns each byte into one char of the same value, so the text search below
        // matches bytes.
        return new String(sensor.pages[1], StandardCharsets.ISO_8859_1);
    }

    /** Clears the passport stamp, runs the action and waits until the program has written it again. */
    private static void rewritesPassport(Runnable action) {
        synchronized (sensor) {
            // Zeros run from byte 22 to the end of page 1 (22 + 42 = 64), so the wait below ends
            // only once the program has written a new stamp.
            sensor.put(1, 22, "\0".repeat(42));
        }
        action.run();
        waitFor("the passport rewritten", () -> passport().contains("Siensor Monitor"), 30000);
        // The pause and monitoring() give the program time to return to monitoring after the
        // write.
        Gui.pause(2500);
        monitoring();
    }

    @Test
    public void s1MonitoringShowsTheLevelInVolts() {
        monitoring();
        // The analog output maps the level onto 0..20 V: level 32768 gives about 10.0 V, and the
        // check allows 0.01 V.
        double expected = 20.0 * sensor.level() / 65535;
        waitFor("the level in volts", () -> Math.abs(form.getLevel() - expected) < 0.01, 10000);
        // With the count at 50000 the reading must reach the full 20.0 V.
        sensor.count = 50000;
        waitFor("a full tank", () -> Math.abs(form.getLevel() - 20.0) < 0.01, 10000);
        assertEquals("ANALOG v1.0", ((JTextField) field(parameters(), "tfFirmwareVersion")).getText());
    }

    @Test
    public void s2SettingsSaveReopensThePort() throws Exception {
        onEdt(() -> {
            // Clicks the item of the second menu whose text is caption 0005; this runs on the EDT
            // because it touches Swing.
            for (int j = 0; j < form.getJMenuBar().getMenu(1).getItemCount(); j++) {
                JMenuItem item = form.getJMenuBar().getMenu(1).getItem(j);
                if (item.getText().equals(captions.getProperty("0005", ""))) {
                    item.doClick();
                }
            }
        });
        // The settings dialog is found as the one holding a JComboBox, and must be
        // ConnectionSettingsDialog.
        JDialog dialog = dialogWith(JComboBox.class);
        assertTrue(dialog instanceof ConnectionSettingsDialog);
        click(dialog, captions.getProperty("0053", ""));
        waitFor("the dialog closed", () -> !dialog.isShowing(), 5000);
        // Saving writes the language file name into the settings file, and monitoring must come
        // back afterwards.
        assertTrue(Files.readString(Paths.get("siensor_d.settings")).contains("langfile=Siensor.loc"));
        monitoring();
    }

    @Test
    public void s3ReadParametersShowsWhatTheSensorHolds() {
        monitoring();
        // Byte 3 of page 3 set to 30 must show as index 3 of the filter combo after a read
        // (caption 0038).
        changePage3(3, 30);
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0038", ""));
        waitFor("the filter read", () -> ((JComboBox<?>) field(parameters(), "cbFilterLevel")).getSelectedIndex() == 3, 15000);
    }

    @Test
    public void s4WriteParametersSwitchesToFrequency() {
        monitoring();
        // Index 1 of the output signal combo is expected to write code 2 into page 3 byte 2, which
        // OutputSignalType maps to FREQUENCY.
        onEdt(() -> ((JComboBox<?>) field(parameters(), "cbOutputSignalType")).setSelectedIndex(1));
        Gui.idle(form);
        rewritesPassport(() -> click(form.getContentPane(), captions.getProperty("0039", "")));
        assertEquals(2, sensor.pages[3][2]);
        // In frequency mode the level maps onto 30..2000 Hz: level 0 gives 30 Hz and 65535 gives
        // 2000 Hz; the check allows 0.5 Hz.
        double expected = 30 + 1970.0 * sensor.level() / 65535;
        waitFor("the level in Hz", () -> Math.abs(form.getLevel() - expected) < 0.5, 10000);
    }

    @Test
    public void s5CalibrationPutsTheCountsIntoCnt1AndCnt2() {
        monitoring();
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0041", ""));
        // The dialog is the form's private adjustmentDialog; the lambda returns it only once it
        // shows, and null before that.
        AdjustmentDialog dialog = (AdjustmentDialog) waitFor("the calibration dialog", () -> {
            AdjustmentDialog found = field(form, "adjustmentDialog");
            return found.isShowing() ? found : null;
        }, 15000);
        sensor.count = 2345;
        rewritesPassport(() -> click(dialog, captions.getProperty("0056", "")));
        assertEquals(2345, SensorStandIn.word(sensor.pages[3], 6, 3));
        assertTrue(((JLabel) field(dialog, "lSetEmpty")).getText().contains(captions.getProperty("0070", "")));

        sensor.count = 65432;
        rewritesPassport(() -> click(dialog, captions.getProperty("0057", "")));
        assertEquals(65432, SensorStandIn.word(sensor.pages[3], 9, 3));
        click(dialog, captions.getProperty("0059", ""));
        waitFor("the dialog closed", () -> !dialog.isShowing(), 5000);
    }

    @Test
    public void s6EncryptorSavesAnOmzFile() throws Exception {
        File binary = File.createTempFile("firmware", ".bin");
        // 1000 bytes all 0x5A, so a first output byte other than 0x5A shows the content was
        // changed; the expected entry length is 4034 bytes.
        byte[] plain = new byte[1000];
        Arrays.fill(plain, (byte) 0x5A);
        Files.write(binary.toPath(), plain);
        // Kept in the static field because s7 uploads this same file.
        omz = new File(Files.createTempDirectory("omz").toFile(), "new.omz");

        click(parameters(), "Зашифровать прошивку");
        FirmwareEncryptorDialog dialog = (FirmwareEncryptorDialog) dialogWith(javax.swing.JTextArea.class);
        click(dialog, "Открыть");
        Gui.choose(form, binary);
        waitFor("the binary chosen", () -> Gui.all(dialog, JTextField.class).get(0).getText().equals(binary.getAbsolutePath()), 5000);
        onEdt(() -> {
            // Text fields are found by their order in the dialog: 0 holds the chosen path, while 1
            // and 5 take the values typed here.
            Gui.all(dialog, JTextField.class).get(1).setText("01234567");
            Gui.all(dialog, JTextField.class).get(5).setText("ANALOG v1.1");
        });
        click(dialog, "Зашифровать");
        Gui.choose(form, omz);
        // Reading fails while the file is not yet written, so the lambda returns null until the
        // archive opens.
        byte[] bytes = waitFor("the .omz file", () -> {
            try (ZipFile zip = new ZipFile(omz)) {
                return zip.getInputStream(zip.entries().nextElement()).readAllBytes();
            } catch (Exception e) {
                return null;
            }
        }, 10000);
        onEdt(dialog::dispose);
        assertEquals(4034, bytes.length);
        assertTrue(bytes[0] != 0x5A);
    }

    @Test
    public void s7UploadWritesTheFirmwarePagesAndPassport() throws Exception {
        monitoring();
        byte[] firmware;
        try (ZipFile zip = new ZipFile(omz)) {
            firmware = zip.getInputStream(zip.entries().nextElement()).readAllBytes();
        }
        rewritesPassport(() -> {
            Gui.idle(form);
            click(form.getContentPane(), captions.getProperty("0040", ""));
            Gui.choose(form, omz);
        });
        // Firmware chunk k of 64 bytes lands in page 10 + k: chunk 0 in page 10, chunk 62 (bytes
        // 3968..4031) in page 72.
        assertArrayEquals(Arrays.copyOfRange(firmware, 0, 64), sensor.pages[10]);
        assertArrayEquals(Arrays.copyOfRange(firmware, 62 * 64, 63 * 64), sensor.pages[72]);
        assertEquals("ANALOG v1.1  ", new String(sensor.pages[0], 0, 13, StandardCharsets.ISO_8859_1));
        assertEquals(sensor.firmwareCrc(), SensorStandIn.word(sensor.pages[3], 24, 2));

        File changed = new File(omz.getParentFile(), "changed.omz");
        try (ZipFile zip = new ZipFile(omz); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(changed.toPath()))) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                byte[] bytes = zip.getInputStream(entry).readAllBytes();
                // Flipping the low bit of byte 5 in each entry, with names and comments kept, must
                // make the upload stop with message 0114.
                bytes[5] ^= 1;
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setComment(entry.getComment());
                out.putNextEntry(copy);
                out.write(bytes);
                out.closeEntry();
            }
        }
        click(form.getContentPane(), captions.getProperty("0040", ""));
        Gui.choose(form, changed);
        message(captions.getProperty("0114", ""));
    }

    @Test
    public void s9TablesSaveAndLoadAndTakeTheLiveLevel() throws Exception {
        monitoring();
        VehicleTabbedPane tabs = field(form, "tabbedPane");
        // Three F7 presses take the tabs from one to four with the last selected; F8 then removes
        // one.
        for (int i = 0; i < 3; i++) {
            Gui.key(form, KeyEvent.VK_F7);
        }
        waitFor("four tables", () -> tabs.getTabCount() == 4 && tabs.getSelectedIndex() == 3, 5000);
        Gui.key(form, KeyEvent.VK_F8);
        waitFor("three tables", () -> tabs.getTabCount() == 3, 5000);
        CalibrationTablePanel table = (CalibrationTablePanel) tabs.getComponentAt(1);
        onEdt(() -> {
            table.addRow(10, 300);
            table.addRow(20, 600);
        });
        changePage3(3, 1);
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0038", ""));
        waitFor("the filter read", () -> ((JComboBox<?>) field(parameters(), "cbFilterLevel")).getSelectedIndex() == 1, 15000);
        Gui.idle(form);
        // Reading parameters must leave the table's cells as they were.
        assertEquals(Arrays.asList("300.0", "600.0"), Arrays.asList(table.getModel().getValueAt(0, 1), table.getModel().getValueAt(1, 1)));

        Gui.key(form, KeyEvent.VK_F8);
        waitFor("two tables", () -> tabs.getTabCount() == 2, 5000);
        // F6 wraps from the last tab to the first: (1 + 1) % 2 = 0.
        Gui.key(form, KeyEvent.VK_F6);
        waitFor("the first table", () -> tabs.getSelectedIndex() == 0, 5000);
        // F8 pressed inside the first tab's table removes that tab, leaving the remaining table
        // renumbered to 0.
        Gui.keyIn(((CalibrationTablePanel) tabs.getComponentAt(0)).getTable(), KeyEvent.VK_F8);
        waitFor("one table, numbered 0", () -> tabs.getTabCount() == 1 && (Integer) field(table, "sensorNmb") == 0, 5000);

        onEdt(() -> {
            table.getModel().setRowCount(0);
            table.addRow(10, 100);
            table.addRow(0, 0);
            table.getTable().setRowSelectionInterval(1, 1);
        });
        // F4 copies the live level into column 1 of the selected row, here row 1.
        Gui.key(form, KeyEvent.VK_F4);
        waitFor("the live level in the row", () -> Math.abs(Double.parseDouble((String) table.getModel().getValueAt(1, 1)) - form.getLevel()) < 1, 10000);
        // After F5, a value typed into that cell must still be there 2.5 s later, so the test
        // expects the live level to stop overwriting it.
        Gui.key(form, KeyEvent.VK_F5);
        Gui.pause(300);
        onEdt(() -> table.getModel().setValueAt("50.0", 1, 1));
        Gui.pause(2500);
        assertEquals("50.0", table.getModel().getValueAt(1, 1));

        // F1 opens the DiagramGrid dialog titled with caption 0088; it is closed at once.
        Gui.key(form, KeyEvent.VK_F1);
        assertEquals(captions.getProperty("0088", ""), dialogWith(ru.evvalix.llsaf.monitor.form.dialogs.DiagramGrid.class).getTitle());
        onEdt(() -> dialogWith(ru.evvalix.llsaf.monitor.form.dialogs.DiagramGrid.class).dispose());

        File file = new File(Files.createTempDirectory("table").toFile(), "table.txt");
        Gui.key(form, KeyEvent.VK_F7);
        waitFor("a second table", () -> tabs.getTabCount() == 2, 5000);
        onEdt(() -> {
            ((CalibrationTablePanel) tabs.getComponentAt(1)).addRow(0, 100);
            ((CalibrationTablePanel) tabs.getComponentAt(1)).addRow(5, 200);
        });
        // F2 saves both tables to the file; the row 77/7 added after that must not come back when
        // F3 loads the file, which replaces the tab components.
        Gui.key(form, KeyEvent.VK_F2);
        Gui.choose(form, file);
        waitFor("the table file", () -> file.length() > 0, 5000);
        Gui.key(form, KeyEvent.VK_F8);
        onEdt(() -> table.addRow(77, 7));
        Gui.key(form, KeyEvent.VK_F3);
        Gui.choose(form, file);
        waitFor("both tables loaded back", () -> tabs.getTabCount() == 2 && tabs.getComponentAt(0) != table, 5000);
        java.util.List<Object> cells = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            javax.swing.table.DefaultTableModel rows = ((CalibrationTablePanel) tabs.getComponentAt(i)).getModel();
            for (int row = 0; row < rows.getRowCount(); row++) {
                cells.add(rows.getValueAt(row, 0));
                cells.add(rows.getValueAt(row, 1));
            }
        }
        // Rows return ordered by their first column: the first table's rows (10, 100) and (0, 50)
        // read back as 0.0/50.0 then 10.0/100.0.
        assertEquals(Arrays.asList("0.0", "50.0", "10.0", "100.0", "0.0", "100.0", "5.0", "200.0"), cells);

        // An unreadable file gives message 0100 and leaves both tabs in place.
        Files.writeString(file.toPath(), "not a table\n");
        Gui.key(form, KeyEvent.VK_F3);
        Gui.choose(form, file);
        message(captions.getProperty("0100", ""));
        assertEquals(2, tabs.getTabCount());
        // Setting row 1's first cell to 0.0 gives the first table two rows at 0.0, and saving it
        // then gives message 0084.
        onEdt(() -> ((CalibrationTablePanel) tabs.getComponentAt(0)).getModel().setValueAt("0.0", 1, 0));
        Gui.key(form, KeyEvent.VK_F2);
        Gui.choose(form, file);
        message(captions.getProperty("0084", ""));
    }

    /** Waits for the print dialog (here "No print service found") that the action opens, and closes it. */
    private static void printDialog(Runnable action) {
        // Windows open before the action are noted so that only a new, showing dialog is taken;
        // the wait is up to 60 s.
        java.util.List<java.awt.Window> before = Arrays.asList(java.awt.Window.getWindows());
        action.run();
        java.awt.Window printDialog = waitFor("the print dialog", () -> {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                if (window.isShowing() && window instanceof java.awt.Dialog && !before.contains(window)) {
                    return window;
                }
            }
            return null;
        }, 60000);
        onEdt(printDialog::dispose);
    }

    @Test
    public void s8PrintRendersTheSelectedTable() throws Exception {
        // F9 opens the print dialog as the print button does. The button's action, with the
        // window's own table and panel, then renders the page into an image.
        printDialog(() -> Gui.key(form, KeyEvent.VK_F9));
        // A one-element array carries the action out of the lambda run on the EDT.
        PrintTableAction[] action = new PrintTableAction[1];
        // printDialog wraps this too, so building the action is expected to open a print dialog as
        // F9 does.
        printDialog(() -> javax.swing.SwingUtilities.invokeLater(() -> action[0] = new PrintTableAction(field(form, "tabbedPane"), parameters(), captions)));
        waitFor("the print action", () -> action[0], 10000);
        PageFormat format = new PageFormat();
        BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
        // A BufferedImage's graphics start with white as the colour, so fillRect makes the page
        // white before black is set for the print.
        Graphics g = page.createGraphics();
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.setColor(java.awt.Color.BLACK);
        g.setClip(0, 0, page.getWidth(), page.getHeight());
        assertEquals(Printable.PAGE_EXISTS, action[0].print(g, format, 0));
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // The low byte of an RGB value is blue; a value under 128 counts the pixel as
                // dark, and the print must darken more than 200 of them.
                if ((page.getRGB(x, y) & 0xFF) < 128) {
                    dark++;
                }
            }
        }
        assertTrue(dark > 200);
    }

    @Test
    public void s10AboutShowsTheProgram() {
        click(form.getContentPane(), captions.getProperty("1010", ""));
        JDialog about = waitFor("the about dialog", () -> {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getTitle().equals(captions.getProperty("title", ""))) {
                    return (JDialog) window;
                }
            }
            return null;
        }, 10000);
        click(about, captions.getProperty("ok", ""));
        waitFor("the about dialog closed", () -> !about.isShowing(), 5000);
    }
}
