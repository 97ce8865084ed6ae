package ru.evvalix.lls.monitor.form;

import static ru.evvalix.lls.monitor.form.Gui.click;
import static ru.evvalix.lls.monitor.form.Gui.dialogWith;
import static ru.evvalix.lls.monitor.form.Gui.field;
import static ru.evvalix.lls.monitor.form.Gui.message;
import static ru.evvalix.lls.monitor.form.Gui.onEdt;
import static ru.evvalix.lls.monitor.form.Gui.waitFor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.evvalix.lls.monitor.util.LanguageFile;
import sensorstub.SensorStandIn;

/**
 * The rules LLS Monitor's sensor jobs rest on: the sensor type, the firmware file's form and a
 * write the sensor refuses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SensorRulesTest {

    private static SensorStandIn sensor;
    private static ServerSocket server;
    private static MainForm form;
    private static LanguageFile captions;

    @BeforeClass
    public static void openWindow() throws Exception {
        // Deleting the settings file makes the window start from its defaults; SiensorJobsTest
        // writes this same file with EXPERT_MODE=1.
        new File("siensor_d.settings").delete();
        // Port 0 lets the system pick a free port, which getLocalPort then names in the property.
        server = new ServerSocket(0);
        sensor = new SensorStandIn();
        sensor.start(server);
        System.setProperty("javax.comm.ports", "COM1=localhost:" + server.getLocalPort());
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

    private static void monitoring() {
        // Monitoring counts only when the process is MONITORING and the form's private monitoring
        // flag is true, within 30 s.
        waitFor("monitoring", () -> form.getProcess() == MonitorProcess.MONITORING && (Boolean) field(form, "monitoring"), 30000);
    }

    private static void upload(String content) throws Exception {
        File firmware = File.createTempFile("firmware", ".enc");
        Files.writeString(firmware.toPath(), content);
        click(form.getContentPane(), captions.getProperty("0040", ""));
        click(dialogWith(JOptionPane.class), captions.getProperty("ok", ""));
        Gui.choose(form, firmware);
    }

    @Test
    public void aSensorThatIsNotDigitalIsRefused() {
        monitoring();
        synchronized (sensor) {
            sensor.put(0, 0, "ANALOG v1.0");
        }
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0038", ""));
        message("цифровой датчик");
        synchronized (sensor) {
            // Putting the digital firmware name back and reopening the port lets the later tests
            // reach monitoring again.
            sensor.put(0, 0, "DIGIT v2.10");
        }
        onEdt(form::openPort);
        monitoring();
    }

    @Test
    public void bFirmwareFileMustHoldWholeHexFrames() throws Exception {
        monitoring();
        upload("0003AABB\n");
        message(captions.getProperty("0067", ""));
        upload("0001AABB\n");
        message(captions.getProperty("0067", ""));
        // The first two lines differ only in their first four digits; this one holds a G, which is
        // not a hex digit.
        upload("00G1FF\n");
        message(captions.getProperty("0067", ""));
        upload("");
        message(captions.getProperty("0066", ""));
    }

    @Test
    public void cWriteTheSensorRefusesIsReported() {
        monitoring();
        sensor.refuseWrites = true;
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0039", ""));
        message(captions.getProperty("0063", ""));
        sensor.refuseWrites = false;
    }
}
