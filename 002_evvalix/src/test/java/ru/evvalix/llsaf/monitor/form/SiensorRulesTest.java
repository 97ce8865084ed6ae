package ru.evvalix.llsaf.monitor.form;

import static ru.evvalix.lls.monitor.form.Gui.click;
import static ru.evvalix.lls.monitor.form.Gui.field;
import static ru.evvalix.lls.monitor.form.Gui.message;
import static ru.evvalix.lls.monitor.form.Gui.onEdt;
import static ru.evvalix.lls.monitor.form.Gui.waitFor;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.evvalix.lls.monitor.form.Gui;
import ru.evvalix.lls.monitor.util.LanguageFile;
import sensorstub.SensorStandIn;

/**
 * The rules Siensor Monitor's sensor jobs rest on: the sensor type, page 3's CRC, the firmware CRC
 * that a parameters write needs, and the application state.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiensorRulesTest {

    private static SensorStandIn sensor;
    private static ServerSocket server;
    private static MainForm form;
    private static LanguageFile captions;

    @BeforeClass
    public static void openWindow() throws Exception {
        new File("siensor_d.settings").delete();
        server = new ServerSocket(0);
        sensor = new SensorStandIn(true);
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

    /** Waits until the program polls the sensor: the level it shows follows a new count. */
    private static void polling() {
        // Raising the count changes the level, so a value shown before the change cannot satisfy
        // the wait. With Cnt1 1000 and Cnt2 50000, a count of 20100 gives level 25545 and 20 ×
        // 25545 / 65535 ≈ 7.796 V.
        sensor.count += 100;
        double volts = 20.0 * sensor.level() / 65535;
        waitFor("polling", () -> Math.abs(form.getLevel() - volts) < 0.001 && (Boolean) field(form, "monitoring"), 30000);
    }

    /** Changes a 16-bit value in page 3 on the sensor, keeping its CRC right. */
    private static void changePage3(int offset, int value) {
        synchronized (sensor) {
            sensor.pages[3][offset] = (byte) value;
            sensor.pages[3][offset + 1] = (byte) (value >> 8);
            // Byte 63 holds the CRC8 of bytes 0 to 62. Recomputing it keeps the page valid after
            // the edit.
            sensor.pages[3][63] = (byte) SensorStandIn.crc8(sensor.pages[3], 63);
        }
    }

    private static void readParameters() {
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0038", ""));
    }

    @Test
    public void aSensorThatIsNotAnalogIsRefused() {
        polling();
        synchronized (sensor) {
            // The firmware name at the start of page 0 now reads as a digital sensor, which the
            // parameters read must refuse.
            sensor.put(0, 0, "DIGIT v2.10");
        }
        readParameters();
        message("аналоговый датчик");
        synchronized (sensor) {
            sensor.put(0, 0, "ANALOG v1.0");
        }
        onEdt(form::openPort);
        polling();
    }

    @Test
    public void bParametersWithABadCrcAreReported() {
        polling();
        synchronized (sensor) {
            // Flipping bits of the stored CRC makes page 3 fail its check while its fields stay
            // unchanged.
            sensor.pages[3][63] ^= 0x55;
        }
        readParameters();
        message(captions.getProperty("LLIPAR0016", ""));
        // Writing the firmware CRC back unchanged makes changePage3 recompute byte 63, which
        // repairs the page.
        changePage3(24, SensorStandIn.word(sensor.pages[3], 24, 2));
        readParameters();
        polling();
    }

    @Test
    public void cParametersAreNotWrittenWithoutAFirmwareCrc() {
        polling();
        int firmwareCrc = SensorStandIn.word(sensor.pages[3], 24, 2);
        // A zero firmware CRC lets the read succeed. Only the write, clicked through caption 0039,
        // must refuse.
        changePage3(24, 0);
        readParameters();
        polling();
        Gui.idle(form);
        click(form.getContentPane(), captions.getProperty("0039", ""));
        message("Application crc error");
        changePage3(24, firmwareCrc);
        readParameters();
        polling();
    }

    @Test
    public void dCorruptedApplicationIsReported() {
        polling();
        changePage3(24, sensor.firmwareCrc() ^ 1);
        message(captions.getProperty("LLIPAR0017", ""));
    }
}
