package siensormonitor;

import java.lang.reflect.Field;

import ru.evvalix.comport.ComPortHandler;
import ru.evvalix.llsaf.monitor.form.MainForm;

/**
 * Siensor Monitor's password check, made by LLS Monitor's root.AuthManager: the password frame,
 * the stored password and the prompt are that class's. The port, when none is given, is taken from
 * the form's sensor by reflection, as root.AuthSensorHandler takes it.
 */
public class AuthManager extends root.AuthManager {

    private MainForm mainForm;

    public AuthManager(MainForm mainForm, ComPortHandler port) {
        // portOf is static because it runs as a super argument, before this object's fields are
        // set.
        super(mainForm.getPropertyFile(), port != null ? port : portOf(mainForm));
        this.mainForm = mainForm;
    }

    private static ComPortHandler portOf(MainForm mainForm) {
        try {
            // getDeclaredField sees only fields declared on that exact class. Renaming "sensor" or
            // "comPort" breaks this at run time, not at compile time.
            Field sensorField = mainForm.getClass().getDeclaredField("sensor");
            sensorField.setAccessible(true);
            // A null sensor throws NullPointerException on the next line, which the catch below
            // does not turn into IllegalStateException.
            Object sensor = sensorField.get(mainForm);
            Field portField = sensor.getClass().getDeclaredField("comPort");
            portField.setAccessible(true);
            return (ComPortHandler) portField.get(sensor);
        } catch (ReflectiveOperationException ex) {
            // Rethrown unchecked, so the constructor fails.
            throw new IllegalStateException("The form's sensor has no port", ex);
        }
    }

    @Override
    public void stopMonitoring() {
        mainForm.setMonitoring(false);
    }
}
