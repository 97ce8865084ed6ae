/*
 * Drives the monitor's main window, MainForm, through Swing as a user would, against a
 * SensorStandIn object that answers on a local socket mapped to COM1. It checks both what the
 * screen shows and the sensor's page bytes. Every test shares one window, one sensor and one
 * settings file, so each test builds on what earlier ones left behind. NAME_ASCENDING sorts names
 * as strings, so l10 runs before l1 and the rest follow in numeric order. Helpers wait until the
 * form is polling again and no request is in flight before a click, so each click starts its own
 * request.
 */
package ru.evvalix.lls.monitor.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.evvalix.lls.monitor.form.Gui.click;
import static ru.evvalix.lls.monitor.form.Gui.dialogWith;
import static ru.evvalix.lls.monitor.form.Gui.field;
import static ru.evvalix.lls.monitor.form.Gui.message;
import static ru.evvalix.lls.monitor.form.Gui.onEdt;
import static ru.evvalix.lls.monitor.form.Gui.waitFor;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import root.PatchedConnectionSettingsDialog;
import ru.evvalix.lls.monitor.form.dialogs.AdjustmentDialog;
import ru.evvalix.lls.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.lls.monitor.form.panels.SensorParametersPanel;
import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;
import sensorstub.SensorStandIn;

/**
 * LLS Monitor's sensor jobs, driven through its window against the digital sensor stand-in. The
 * program keeps one AuthManager a process, so all jobs share one window, in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SensorJobsTest {

    private static SensorStandIn sensor;
    private static ServerSocket server;
    private static MainForm form;
    private static LanguageFile captions;

    @BeforeClass
    public static void openWindow() throws Exception {
        // The settings file is deleted first so the window starts from its defaults; later tests
        // read the password and profile entries back from it.
        new File("siensor_d.settings").delete();
        // Port 0 takes a free port, and COM1 is then mapped to it so that the form's openPort
        // reaches the sensor object.
        server = new ServerSocket(0);
        sensor = new SensorStandIn();
        sensor.start(server);
        System.setProperty("javax.comm.ports", "COM1=localhost:" + server.getLocalPort());
        // The window is built, shown and has its port opened on the event thread; captions are
        // read only after invokeAndWait returns.
        onEdt(() -> {
            form = new MainForm();
            form.setVisible(true);
            form.openPort();
        });
        captions = form.getLanguageFile();
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        onEdt(form::dispose);
        server.close();
    }

    private static SensorParametersPanel parameters() {
        return Gui.all(form.getContentPane(), SensorParametersPanel.class).get(0);
    }

    private static int spinner(String name) {
        // Reads a private JSpinner of the parameters panel by reflection and returns its value as
        // an int.
        return ((Number) ((JSpinner) field(parameters(), name)).getValue()).intValue();
    }

    private static PropertyFile settings() throws Exception {
        return new PropertyFile("siensor_d.settings");
    }

    private static String passport() {
        // Page 1 is decoded as ISO-8859-1, one char per byte, so a search for the stamp text sees
        // every byte unchanged.
        return new String(sensor.pages[1], StandardCharsets.ISO_8859_1);
    }

    /** Clears the passport stamp, runs the action and waits until the program has written it again. */
    private static void rewritesPassport(Runnable action) {
        // Zeroes 42 bytes from offset 22 of page 1 while holding the sensor's lock, so the wait
        // below can only pass once the program writes the stamp again.
        synchronized (sensor) {
            sensor.put(1, 22, "\0".repeat(42));
        }
        action.run();
        waitFor("the passport rewritten", () -> passport().contains("Siensor Monitor"), 30000);
        // Waiting for polling afterwards keeps the next step from clicking while the write chain
        // is still running.
        monitoring();
    }

    /** Waits until the start-up chain has ended and the program polls the sensor. */
    private static void monitoring() {
        // Both the form's process and its private monitoring flag must show that it is polling.
        waitFor("monitoring", () -> form.getProcess() == MonitorProcess.MONITORING && (Boolean) field(form, "monitoring"), 30000);
    }

    @Test
    public void l1MonitoringShowsTheSensorsLevel() {
        // The first wait covers the start-up chain; after that, a count of 45000 must show as
        // level 919 in both SensorStandIn.level() and the form.
        waitFor("the first level", () -> form.getLevel() == sensor.level(), 15000);
        sensor.count = 45000;
        waitFor("the new level", () -> form.getLevel() == sensor.level() && form.getLevel() == 919, 10000);
        assertEquals("DIGIT v2.10", ((JTextField) field(parameters(), "tfFirmwareVersion")).getText());
    }

    @Test
    public void l2NewPasswordIsSetOnTheSensorAndStored() throws Exception {
        // On the event thread, clicks every menu item in every menu whose text is caption 0005.
        onEdt(() -> {
            for (int i = 0; i < form.getJMenuBar().getMenuCount(); i++) {
                for (int j = 0; j < form.getJMenuBar().getMenu(i).getItemCount(); j++) {
                    JMenuItem item = form.getJMenuBar().getMenu(i).getItem(j);
                    if (item.getText().equals(captions.getProperty("0005", ""))) {
                        item.doClick();
                    }
                }
            }
        });
        // The dialog is found by its check box and cast so its private fields can be filled in.
        PatchedConnectionSettingsDialog dialog = (PatchedConnectionSettingsDialog) dialogWith(JCheckBox.class);
        onEdt(() -> {
            ((JCheckBox) field(dialog, "chUpdatePassword")).setSelected(true);
            ((JTextField) field(dialog, "tNewPassword")).setText("12345678");
        });
        click(dialog, captions.getProperty("0053", ""));
        // The sensor must take the new password, and the settings must store it Base64 encoded,
        // with useDefaultPassword set to false.
        waitFor("the new password", () -> sensor.password.equals("12345678"), 10000);
        waitFor("the stored password", () -> {
            try {
                // Any exception while the file is still being written counts as not stored yet, so
                // the wait tries again.
                return "12345678".equals(new String(Base64.decode(settings().getProperty("password", ""))));
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        assertEquals("false", settings().getProperty("useDefaultPassword", ""));
        monitoring();
    }

    /** Puts the minimum and maximum level into page 3 on the sensor and reads the parameters. */
    private static void readLevels(int minimum, int maximum) {
        synchronized (sensor) {
            byte[] page3 = sensor.pages[3];
            // The minimum and maximum go into page 3 as little-endian 16-bit values at bytes 5-6
            // and 7-8; 1023 becomes 0xFF, 0x03 and 3000 becomes 0xB8, 0x0B.
            page3[5] = (byte) minimum;
            page3[6] = (byte) (minimum >> 8);
            page3[7] = (byte) maximum;
            page3[8] = (byte) (maximum >> 8);
        }
        // The click happens only once the handler is idle, so it starts a read rather than taking
        // a poll's reply.
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0038", ""));
    }

    @Test
    public void l3ReadParametersShowsWhatTheSensorHolds() {
        monitoring();
        // The first read shows that the minimum arrives; the second also changes the address and
        // waits for it, so the two asserts after it check values from that same read.
        readLevels(3000, 4000);
        waitFor("the minimum read", () -> spinner("sMinimumValue") == 3000, 15000);
        monitoring();
        synchronized (sensor) {
            // Byte 0 of page 3 is what the form shows as the network address.
            sensor.pages[3][0] = 17;
        }
        readLevels(0, 1023);
        waitFor("the new network address", () -> spinner("sNetworkAddress") == 17, 15000);
        assertEquals(1023, spinner("sMaximumValue"));
        assertEquals(0, spinner("sMinimumValue"));
    }

    @Test
    public void l4WriteParametersAuthenticatesForThePassport() throws Exception {
        monitoring();
        // The sensor's password now differs from the 12345678 that l2 stored, so the write must
        // ask for it in a prompt, and the typed password must then be stored.
        sensor.password = "87654321";
        onEdt(() -> ((JSpinner) field(parameters(), "sNetworkAddress")).setValue(33));
        rewritesPassport(() -> {
            Gui.idle(form);
            click(form.getContentPane(), captions.getProperty("0039", ""));
            // Page 3 is written before the prompt appears; answering the prompt lets the passport
            // be rewritten.
            waitFor("page 3 written", () -> sensor.pages[3][0] == 33, 15000);
            javax.swing.JDialog prompt = dialogWith(JTextField.class);
            onEdt(() -> Gui.all(prompt, JTextField.class).get(0).setText("87654321"));
            click(prompt, "OK");
        });
        assertEquals("87654321", new String(Base64.decode(settings().getProperty("password", ""))));
        assertEquals(33, spinner("sNetworkAddress"));
    }

    @Test
    public void l5CalibrationPutsTheCountsIntoCnt1AndCnt2() {
        monitoring();
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0041", ""));
        // The dialog is taken from the form's adjustmentDialog field and counts only once it is
        // showing.
        AdjustmentDialog dialog = (AdjustmentDialog) waitFor("the calibration dialog", () -> {
            AdjustmentDialog found = field(form, "adjustmentDialog");
            return found.isShowing() ? found : null;
        }, 15000);
        // Each button takes the current count: 12345 must land as a 3-byte word at offset 9 of
        // page 3 and 54321 at offset 12, each followed by a rewritten passport and caption 0070 in
        // its label.
        sensor.count = 12345;
        rewritesPassport(() -> click(dialog, captions.getProperty("0056", "")));
        assertEquals(12345, SensorStandIn.word(sensor.pages[3], 9, 3));
        assertTrue(((JLabel) field(dialog, "lSetEmpty")).getText().contains(captions.getProperty("0070", "")));

        sensor.count = 54321;
        rewritesPassport(() -> click(dialog, captions.getProperty("0057", "")));
        assertEquals(54321, SensorStandIn.word(sensor.pages[3], 12, 3));
        assertTrue(((JLabel) field(dialog, "lSetFull")).getText().contains(captions.getProperty("0070", "")));
        click(dialog, captions.getProperty("0059", ""));
        waitFor("the dialog closed", () -> !dialog.isShowing(), 5000);
    }

    @Test
    public void l6FirmwareIsFlashedFrameByFrameWithTheTemperatureProfile() throws Exception {
        monitoring();
        // The file holds text for three frames, which firmwareFrames is checked to count.
        File firmware = File.createTempFile("firmware", ".enc");
        Files.writeString(firmware.toPath(), "0003AABBCC0002DDEE0001FF\r\n");
        synchronized (sensor) {
            sensor.pages[1][0] = 0;
        }
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0038", ""));
        Gui.pause(500);
        monitoring();
        StringBuilder profile = new StringBuilder();
        // Writes 256 values i * 3 as signed byte text, 16 to a line; for example, i = 255 gives
        // (byte) 765 = -3.
        for (int i = 0; i < 256; i++) {
            profile.append((byte) (i * 3)).append(i % 16 == 15 ? "\n" : " ");
        }
        Files.createDirectories(Paths.get("tempprofiles"));
        // The file goes in the folder and under the name the program is expected to look for.
        Files.writeString(Paths.get("tempprofiles/90030-03.txt"), profile);

        sensor.put(1, 22, "\0".repeat(42));
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0040", ""));
        // The confirmation box is accepted, and the firmware file is chosen once the handler is
        // idle.
        click(dialogWith(javax.swing.JOptionPane.class), captions.getProperty("ok", ""));
        Gui.choose(form, firmware);
        message(captions.getProperty("0065", ""));
        assertEquals(3, sensor.firmwareFrames);
        // Values 0-255 fill pages 4-7 at 64 per page, so value 255 lands at pages[7][63] and value
        // 64 lands at pages[5][0] as (byte) 192.
        waitFor("the temperature profile written", () -> sensor.pages[7][63] == (byte) (255 * 3), 20000);
        assertEquals((byte) (64 * 3), sensor.pages[5][0]);
        waitFor("the passport rewritten", () -> passport().contains("Siensor Monitor"), 30000);
        monitoring();
        // Address 33, written in l4, must still be there after the flash.
        assertEquals(33, sensor.pages[3][0]);
    }

    @Test
    public void l7TablesTakeNewTabsEditsAndTheLiveLevel() {
        monitoring();
        VehicleTabbedPane tabs = field(form, "tabbedPane");
        // The pane starts with two tabs, so three F7 presses give five, with the new last tab
        // selected; F8 then removes one, leaving four.
        for (int i = 0; i < 3; i++) {
            Gui.key(form, KeyEvent.VK_F7);
        }
        waitFor("four tables", () -> tabs.getTabCount() == 5 && tabs.getSelectedIndex() == 4, 5000);
        Gui.key(form, KeyEvent.VK_F8);
        waitFor("three tables", () -> tabs.getTabCount() == 4, 5000);
        // F6 must wrap from index 3 to (3 + 1) % 4 = 0, and the next F6 goes to 1, the first
        // table.
        Gui.key(form, KeyEvent.VK_F6);
        waitFor("the next tab, from the last to the first", () -> tabs.getSelectedIndex() == 0, 5000);
        Gui.key(form, KeyEvent.VK_F6);
        waitFor("the first table", () -> tabs.getSelectedIndex() == 1, 5000);

        CalibrationTablePanel table = (CalibrationTablePanel) tabs.getComponentAt(1);
        onEdt(() -> {
            // With a value in the first column and the row selected, F4 should put the live level
            // into column 1 of that row.
            table.getModel().setValueAt("12.5", 0, 0);
            table.getTable().setRowSelectionInterval(0, 0);
        });
        sensor.count = 30000;
        Gui.key(form, KeyEvent.VK_F4);
        waitFor("the live level in the row", () -> table.getModel().getValueAt(0, 1).equals(Integer.toString(sensor.level())), 10000);
        // After F5 the row must stop following the count, so the level for 40000 must not appear
        // within 2.5 seconds.
        Gui.key(form, KeyEvent.VK_F5);
        Gui.pause(300);
        sensor.count = 40000;
        Gui.pause(2500);
        assertTrue(!table.getModel().getValueAt(0, 1).equals(Integer.toString(sensor.level())));

        // A second row is added before F1 opens the diagram, whose title must be caption 0088.
        onEdt(() -> table.addRow(20, 900));
        Gui.key(form, KeyEvent.VK_F1);
        javax.swing.JDialog diagram = dialogWith(ru.evvalix.lls.monitor.form.dialogs.DiagramGrid.class);
        assertEquals(captions.getProperty("0088", ""), diagram.getTitle());
        onEdt(diagram::dispose);
        // F8 sent to the table itself removes that table's tab.
        Gui.keyIn(table.getTable(), KeyEvent.VK_F8);
        waitFor("the first table removed", () -> tabs.getTabCount() == 3 && tabs.getComponentAt(1) != table, 5000);
    }

    @Test
    public void l8SavedProfileHoldsTheSensorsTemperaturePages() throws Exception {
        monitoring();
        // A new temp folder means the save never finds an old file at that path.
        File file = new File(Files.createTempDirectory("profile").toFile(), "truck.xml");
        Gui.idle(form);
        form.getSaveVehicleProfileAction().actionPerformed(null);
        Gui.choose(form, file);
        waitFor("the profile file", file::exists, 10000);
        // The file can exist before it is fully written, so the wait goes on until the closing
        // root tag is present.
        String xml = waitFor("the whole file", () -> {
            try {
                String text = Files.readString(file.toPath());
                return text.contains("</VehicleProfile>") ? text : null;
            } catch (Exception e) {
                return null;
            }
        }, 5000);
        StringBuilder page6 = new StringBuilder();
        // Page 6 is hex-encoded the way saveToFile does it, two uppercase digits per byte, and
        // must appear in the saved XML.
        for (byte b : sensor.pages[6]) {
            page6.append(String.format("%02X", b & 0xFF));
        }
        assertTrue(xml, xml.contains(page6.toString()));
    }

    @Test
    public void l9LoadedProfileGivesBackTheTabs() throws Exception {
        VehicleTabbedPane tabs = field(form, "tabbedPane");
        // The file is the one named by the vehicleConfig setting, which the save in l8 is expected
        // to have left there.
        File file = new File(settings().getProperty("vehicleConfig", ""));
        // Tables of one row are left out of a loaded profile.
        int saved = 1;
        // Tab 0 is not a table, so the count starts at 1 and adds each table that has more than
        // one row.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            saved += ((CalibrationTablePanel) tabs.getComponentAt(i)).getModel().getRowCount() > 1 ? 1 : 0;
        }
        int before = tabs.getTabCount();
        // An extra table is added first, so the load has to bring the tab count back to the saved
        // number, with tab 0 selected.
        Gui.key(form, KeyEvent.VK_F7);
        waitFor("a table more", () -> tabs.getTabCount() == before + 1, 5000);
        Gui.key(form, KeyEvent.VK_F3);
        Gui.choose(form, file);
        int expected = saved;
        waitFor("the saved tables", () -> tabs.getTabCount() == expected && tabs.getSelectedIndex() == 0, 5000);
        // The loaded file's name must be stored as vehicleFileName.
        assertEquals(file.getName(), settings().getProperty("vehicleFileName", ""));
    }

    @Test
    public void l10AboutShowsTheProgram() {
        // Running first by name order, this test waits for no polling; the about dialog is found
        // by its title, caption "title".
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
