/*
 * Collects every string received on the port and reports whether "OK" appeared since the last
 * check.
 */
package root;

import ru.evvalix.comport.ComPortHandlerEvent;
import ru.evvalix.comport.ComPortHandlerListener;

public class PasswordListener implements ComPortHandlerListener {

    StringBuilder buffer = new StringBuilder("");

    @Override
    public void onDataReceived(ComPortHandlerEvent cphe) {
        buffer.append(cphe.getMessage());
    }

    public void clearBuffer() {
        buffer = new StringBuilder("");
    }

    /**
     * Empties the buffer on both outcomes, so each check sees only data received after the
     * previous one.
     */
    public boolean checkAuth() {
        if (buffer.indexOf("OK") != -1) {
            buffer = new StringBuilder("");
            return true;
        }
        buffer = new StringBuilder("");
        return false;
    }

}
