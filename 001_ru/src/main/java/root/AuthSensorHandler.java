/*
 * Intercepts messages sent to the sensor so that page 1 data is written only after authenticating
 * with the device. The constructor reads the port held in the SensorHandler superclass's comPort
 * field and uses it to create one AuthManager shared by all handlers. sendMessage then
 * authenticates before each PAGE_1 SET_PAGE_DATA message and passes every other message straight
 * to the superclass.
 */
package root;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.evvalix.comport.ComPortHandler;
import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.handler.SensorHandler;
import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.SetPageDataMessage;

public class AuthSensorHandler extends SensorHandler {

    private MainForm mainForm;
    private ComPortHandler port;
    private static AuthManager authManager;

    public AuthSensorHandler(MainForm mainForm) {
        super();
        try {
            this.mainForm = mainForm;
            // Reflection reads comPort because it is declared in the superclass, taking its value
            // as it stands after super() returns. Any reflection failure is logged and leaves port
            // null.
            Field field = this.getClass().getSuperclass().getDeclaredField("comPort");
            field.setAccessible(true);
            port = (ComPortHandler) field.get(this);
            // Only the first handler's form and port go into the shared AuthManager; later
            // handlers reuse it.
            if (authManager == null) {
                authManager = new AuthManager(this.mainForm, port);
            }
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchFieldException ex) {
            Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendMessage(BasicMessage basicmessage) {
        System.out.println(basicmessage.getOperationType());
        // Only a SET_PAGE_DATA message for PAGE_1 triggers authentication, with 100 ms pauses
        // before and after it. All other messages go straight to super.sendMessage.
        if (basicmessage.getOperationType() == OperationType.SET_PAGE_DATA) {
            System.out.println("SETTING DATA");
            SetPageDataMessage mes = (SetPageDataMessage) basicmessage;
            System.out.println(mes.getPageNumber());
            if (mes.getPageNumber() == PageNumber.PAGE_1) {
                try {
                    System.out.println("AUTHING!!!");
                    Thread.sleep(100);
                    boolean authorized = authManager.doAuth();
                    // A failed or cancelled authentication, or one that throws, drops the message
                    // without sending it.
                    if (authorized == false) {
                        return;
                    }
                    Thread.sleep(100);
                } catch (SecurityException ex) {
                    Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                } catch (Exception ex) {
                    Logger.getLogger(AuthSensorHandler.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }
        }
        super.sendMessage(basicmessage);
    }
}
