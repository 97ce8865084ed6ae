/*
 * Authenticates to a device over a serial port and changes its password. Every command goes out
 * through the static ComPortHandler, and after a pause the static PasswordListener is asked
 * whether an "OK" reply arrived. Whichever instance is built first sets both statics, and the
 * listener is registered on the port only once. doAuth switches monitoring off, sends an
 * eight-byte frame built from the stored password, retries once, then prompts for a digits-only
 * password, saves it and starts over. setNewPassword must pass doAuth before it sends its
 * checksummed change frame.
 */
package root;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import ru.evvalix.comport.ComPortHandler;
import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class AuthManager {

    /**
     * Shared by every instance; each send-then-check method below reads and clears its buffer.
     */
    private static PasswordListener listener = null;
    private PropertyFile propertyFile;
    private MainForm mainForm;
    /**
     * The first port passed to either constructor is kept for all instances, and ports given later
     * are ignored.
     */
    private static ComPortHandler comPort = null;

    public AuthManager(MainForm mainForm, ComPortHandler port) {
        try {
            this.mainForm = mainForm;
            this.propertyFile = mainForm.getPropertyFile();
            if (comPort == null)
                comPort = port;
            if (listener == null) {
                listener = new PasswordListener();
                comPort.addComPortHandlerListener(listener);
            }
        } catch (Exception ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For another program's window: the settings come from propertyFile, and stopMonitoring is
     * that program's to override.
     */
    protected AuthManager(PropertyFile propertyFile, ComPortHandler port) {
        this.propertyFile = propertyFile;
        if (comPort == null)
            comPort = port;
        if (listener == null) {
            listener = new PasswordListener();
            comPort.addComPortHandlerListener(listener);
        }
    }

    /**
     * The result depends only on whether "OK" arrived within the 100 ms pause. checkAuth then
     * empties the buffer, so later replies count toward the next check. An interruption or any
     * other exception yields false.
     */
    private boolean tryAuth(byte[] passwordBytes) {
        try {
            comPort.SendBytes(passwordBytes);
            Thread.sleep(100);
            return listener.checkAuth();
        } catch (InterruptedException ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public void stopMonitoring() {
        mainForm.setMonitoring(false);
    }

    /**
     * Sends a fixed four-byte command and reports success by the same "OK" check that
     * authentication uses.
     */
    public boolean rebootDevice() {
        try {
            byte[] rebootBytes = new byte[4];
            rebootBytes[0] = 0x31;
            rebootBytes[1] = (byte) 0xFF;
            rebootBytes[2] = (byte) 0xFF;
            rebootBytes[3] = (byte) 0xC1;
            comPort.SendBytes(rebootBytes);
            Thread.sleep(100);
            return listener.checkAuth();
        } catch (Exception ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns true once the device answers "OK", and false on a cancelled dialog or any exception.
     * Each confirmed dialog entry is saved and run through the whole procedure again, so the
     * dialog reappears until the password works or the user cancels.
     */
    public boolean doAuth() {
        try {
            stopMonitoring();
            Thread.sleep(100);
            // The stored password is used only when useDefaultPassword is exactly "false"; any
            // other value, or a missing key, keeps the built-in default. The stored value is
            // Base64 and is decoded with the platform charset.
            final String useDefaultPassword = propertyFile.getProperty("useDefaultPassword", "true");
            String password = "00000000";
            if (useDefaultPassword.equals("false")) {
                password = new String(Base64.decode(propertyFile.getProperty("password", "00000000")));
            }

            // Builds a fixed eight-byte frame: the password's characters, one 0x07 marker, then
            // 0x30 padding. For "1234" the frame is '1','2','3','4',0x07,0x30,0x30,0x30. An
            // eight-character password gets no marker, an empty one gives 0x07 followed by seven
            // 0x30, and characters past the eighth are dropped.
            byte[] passwordBytes = new byte[8];
            for (int i = 0; i < 8; i++) {
                if (i < password.length()) {
                    passwordBytes[i] = (byte) password.charAt(i);
                } else if (i == password.length()) {
                    passwordBytes[i] = 0x07;
                } else {
                    passwordBytes[i] = 0x30;
                }
            }
            boolean authResult = tryAuth(passwordBytes);
            if (authResult) {
                return true;
            } else {
                // A second, identical attempt is made before the user is asked.
                authResult = tryAuth(passwordBytes);
                if (authResult) {
                    return true;
                } else {
                    // Paste accepts only clipboard text made entirely of digits and inserts it
                    // over the selection. The field is then cut back to its first eight
                    // characters, and any failure only prints a message.
                    final JTextField passwordPrompt = new JTextField(8) {
                        @Override
                        public void paste() {
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            Transferable content = clipboard.getContents(this);
                            if (content != null) {
                                String dstData;
                                try {
                                    dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
                                    if (dstData.matches("[0-9]+")) {
                                        replaceSelection(dstData);
                                    }
                                    if (getText().length() > 8) {
                                        setText(getText().substring(0, 8));
                                    }
                                } catch (Exception e) {
                                    System.out.println("Something went wrong in paste event");
                                }
                            }
                        }
                    };
                    passwordPrompt.addKeyListener(new KeyListener() {
                        @Override
                        public void keyTyped(KeyEvent e) {
                            char c = e.getKeyChar();
                            // A typed character is dropped unless it is a digit and the field
                            // holds fewer than eight characters, which matches the eight-byte
                            // frame.
                            if (!(Character.isDigit(c))
                                    || (c == KeyEvent.VK_BACK_SPACE)
                                    || (c == KeyEvent.VK_DELETE)
                                    || (((JTextField) e.getSource()).getText().length() >= 8)) {
                                e.consume();
                            }
                        }

                        @Override
                        public void keyPressed(KeyEvent e) {

                        }

                        @Override
                        public void keyReleased(KeyEvent e) {
                            
                        }
                    }
                    );             
                    JPanel promptPanel = new JPanel();
                    promptPanel.setLayout(new GridLayout(1, 2, 10, 10));
                    promptPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
                    promptPanel.add(new JLabel("Введите пароль"));
                    promptPanel.add(passwordPrompt);
                    int result = JOptionPane.showConfirmDialog(null, promptPanel, "Неправильный пароль", JOptionPane.OK_CANCEL_OPTION);
                    if (result == JOptionPane.OK_OPTION) {
                        String newPass = passwordPrompt.getText();
                        // The entry is saved as Base64 and useDefaultPassword is switched off, so
                        // the recursive doAuth reads it from the settings.
                        propertyFile.setProperty("useDefaultPassword", "false");
                        propertyFile.setProperty("password", new String(Base64.encode(newPass.getBytes())));
                        return doAuth();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public boolean trySetPassword(byte[] passwordBytes) {
        try {
            comPort.SendBytes(passwordBytes);
            Thread.sleep(100);
            return listener.checkAuth();
        } catch (Exception ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    // Updates an 8-bit CRC with one data byte, bit by bit.
    private static int getCrc(int data, int crc) {
        // Only bits 0 to 7 of diff are tested, so sign extension of a negative byte argument (0xFF
        // arrives as -1) has no effect. Each set bit XORs in its own constant, and the result
        // always stays within 0 to 255.
        int diff = data ^ crc;
        crc = 0;
        if ((diff & 1) > 0) {
            crc ^= 0x5E;
        }
        if ((diff & 2) > 0) {
            crc ^= 0xBC;
        }
        if ((diff & 4) > 0) {
            crc ^= 0x61;
        }
        if ((diff & 8) > 0) {
            crc ^= 0xC2;
        }
        if ((diff & 16) > 0) {
            crc ^= 0x9D;
        }
        if ((diff & 32) > 0) {
            crc ^= 0x23;
        }
        if ((diff & 64) > 0) {
            crc ^= 0x46;
        }
        if ((diff & 128) > 0) {
            crc ^= 0x8C;
        }
        return crc;
    }

    /**
     * Folds the bytes in array order, starting from 0; an empty array gives 0.
     */
    public static int getCrc4ByteArray(byte[] array) {
        int crc = 0;
        for (int index = 0; index < array.length; index++) {
            crc = getCrc(array[index], crc);
        }
        return crc;
    }

    /**
     * Returns false without sending anything if doAuth fails. Otherwise it sends a 12-byte frame:
     * three fixed header bytes, eight password bytes and a checksum.
     */
    public boolean setNewPassword(String pswd) {
        try {
            boolean authorized = doAuth();
            if (authorized == false) {
                return authorized;
            }
            byte[] newPasswordBytes = new byte[11];
            newPasswordBytes[0] = 0x31;
            newPasswordBytes[1] = (byte) 0xFF;
            newPasswordBytes[2] = (byte) 0xFF;

            // Each password byte is the complement of the one doAuth would send, 255 minus the
            // character; for example '5' (53) becomes 202. The marker 0xF8 and the padding 0xCF
            // are likewise 255 minus doAuth's 0x07 and 0x30.
            for (int i = 0; i < 8; i++) {
                if (i < pswd.length()) {
                    newPasswordBytes[i + 3] = (byte) (255 - (byte) pswd.charAt(i));
                } else if (i == pswd.length()) {
                    newPasswordBytes[i + 3] = (byte) 0xF8;
                } else {
                    newPasswordBytes[i + 3] = (byte) 0xCF;
                }
            }
            // The checksum covers all 11 bytes, header included, and becomes the final byte.
            byte crc = (byte) getCrc4ByteArray(newPasswordBytes);
            byte[] sendBytes = new byte[12];
            for (int i = 0; i < 11; i++) {
                sendBytes[i] = newPasswordBytes[i];
            }
            sendBytes[11] = crc;
            boolean result = trySetPassword(sendBytes);
            // The new password is saved only after the device confirms it, so a rejected change
            // leaves the stored password untouched by this call.
            if (result == true) {
                propertyFile.setProperty("useDefaultPassword", "false");
                propertyFile.setProperty("password", new String(Base64.encode(pswd.getBytes())));
                return true;
            } else {
                // One retry follows a longer 500 ms pause; a second failure is reported to the
                // user in a dialog.
                Thread.sleep(500);
                result = trySetPassword(sendBytes);
                if (result == true) {
                    propertyFile.setProperty("useDefaultPassword", "false");
                    propertyFile.setProperty("password", new String(Base64.encode(pswd.getBytes())));
                    return true;
                } else {
                    JOptionPane.showMessageDialog(null, "Не удаётся установить новый пароль. Попробуйте закрыть приложение и попытаться снова.");
                    return false;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(AuthManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
