/*
 * Modal settings dialog that lets the user pick a serial port and baud rate, choose between the
 * default password and a custom numeric one, and optionally set a new password. The constructor
 * fills the port list from the comm API, preselects values read from the PropertyFile, and wires
 * listeners that keep both password fields digit-only, at most eight characters, and editable only
 * when their checkbox allows. Save writes port, baud rate and password settings back, optionally
 * hands the new password to AuthManager, then asks the parent MainForm to reopen the port and
 * closes. Show builds and displays the dialog on the event dispatch thread.
 */
package root;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import root.AuthManager;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.form.actions.BasicActionList;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class PatchedConnectionSettingsDialog extends JDialog {

    private JComboBox cbLanguage;
    private JComboBox cbPort;
    private JComboBox cbBaudRate;

    private JLabel lLanguage;
    private JLabel lPort;
    private JLabel lBaudRate;

    private JButton bSave;
    private JButton bCancel;

    /**
     * Two checkboxes drive the password fields: one switches between the default and a custom
     * password, the other unlocks the new-password field.
     */
    private JCheckBox chUseDefaultPassword;
    private JCheckBox chUpdatePassword;

    private JLabel lPassword;
    private JLabel lNewPassword;
    private JTextField tPassword;
    private JTextField tNewPassword;

    // parent frame
    private Frame parent;

    /**
     * Modal dialog; the save handler casts parent to MainForm, so any other Frame works only until
     * Save is pressed.
     */
    public PatchedConnectionSettingsDialog(Frame parent, final PropertyFile propertyFile, LanguageFile languageFile) {
        super(parent, true);
        this.parent = parent;

        // размеры диалога
        setMinimumSize(new Dimension(230, 160));
        // The second call replaces the first, leaving a minimum size of 230x120; pack later grows
        // the dialog to fit its content.
        setMinimumSize(new Dimension(230, 120));
        setTitle("Настройки");
        setResizable(false);

        // создаем главную панель диалога, все компоненты будут находиться на ней
        final JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The Y_AXIS BoxLayout stacks the sub-panels top to bottom in the order they are added
        // below.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // объявляем ComboBox'ы
        cbLanguage = new JComboBox();

        cbPort = new JComboBox();
        cbBaudRate = new JComboBox();

        // заполняем ComboBox'ы значениями
        Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
        // Only ports whose name contains COM in any letter case are offered, e.g. com3 is listed
        // while a name without it is skipped; with no matches the list stays empty.
        while (portIdentifiers.hasMoreElements()) {
            CommPortIdentifier portIdentifier = (CommPortIdentifier) portIdentifiers.nextElement();
            String portName = portIdentifier.getName();
            if (portName.toUpperCase().indexOf("COM") >= 0) {
                cbPort.addItem(portIdentifier.getName());
            }
        }
        // If the stored port is not in the list, the non-editable JComboBox keeps its current
        // selection, which is the first port added.
        cbPort.setSelectedItem(propertyFile.getProperty("port", "COM1"));

        // Items are Integer objects, which the save handler relies on when it casts the selected
        // baud rate.
        cbBaudRate.addItem(1200);
        cbBaudRate.addItem(2400);
        cbBaudRate.addItem(4800);
        cbBaudRate.addItem(9600);
        cbBaudRate.addItem(19200);
        cbBaudRate.addItem(38400);
        cbBaudRate.addItem(57600);
        cbBaudRate.addItem(115200);

        cbBaudRate.setSelectedItem(propertyFile.getProperty("baudRate", 19200));

        lLanguage = new JLabel("Language");
        lPort = new JLabel("Port");
        lBaudRate = new JLabel("Baud Rate");

        chUseDefaultPassword = new JCheckBox("Использовать пароль по умолчанию");

        // кнопка Сохранить, по нажатию сохраняет настройки и закрывает диалог
        bSave = new JButton("Save");

        // кнопка Закрыть, по нажатию закрывает диалог
        bCancel = new JButton("Cancel");

        bSave.setPreferredSize(new Dimension(90, 25));
        // Settings are written in order: port, baud rate, password mode, optional new password;
        // only then is the port reopened and the dialog closed, so the property file already holds
        // the new values when openPort is called.
        bSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    // If storing the selected port throws, an empty port name is saved instead.
                    propertyFile.setProperty("port", (String) cbPort.getSelectedItem());
                } catch (Exception e) {
                    propertyFile.setProperty("port", "");
                }
                propertyFile.setProperty("baudRate", ((Integer) cbBaudRate.getSelectedItem()).intValue());

                // используем пароль по умолчанию?
                if (chUseDefaultPassword.isSelected()) {
                    propertyFile.setProperty("useDefaultPassword", "true");
                } else {
                    // With a custom password the field text is stored Base64-encoded under
                    // password; choosing the default leaves any stored password untouched.
                    propertyFile.setProperty("useDefaultPassword", "false");
                    // сохраняем пароль в преобразованном виде, при считывании
                    // пароля так же декодируем
                    propertyFile.setProperty("password", new String(Base64.encode(tPassword.getText().getBytes())));
                }

                // The new password is handed to a fresh AuthManager built with the parent form and
                // null; this happens regardless of the default-password choice.
                if (chUpdatePassword.isSelected()) {
                    AuthManager auth = new AuthManager((MainForm) parent, null);
                    auth.setNewPassword(tNewPassword.getText());
                }

                // переоткрываем порт с новыми параметрами

                ((MainForm) parent).openPort();
                dispose();
            }
        });


        bCancel.setPreferredSize(new Dimension(90, 25));
        bCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Cancel discards every change: nothing is written to the property file.
                dispose();
            }
        });


        // получаем слои диалога
        JLayeredPane layeredPane = getLayeredPane();
        // The dialog's layered pane is passed to BasicActionList, whose instance is not kept.
        new BasicActionList(layeredPane);

        // настраиваем внешний вид и добавляем компоненты на панель
        // настраиваем внешний вид панели
        JPanel connectionPanel = new JPanel();
        // 2x2 grid: port label and list on the first row, baud rate label and list on the second.
        connectionPanel.setLayout(new GridLayout(2, 2, 10, 5));
        connectionPanel.setBorder(new EmptyBorder(5, 10, 5, 10));

        // добавляем на панель компоненты
        connectionPanel.add(lPort);
        connectionPanel.add(cbPort);
        connectionPanel.add(lBaudRate);
        connectionPanel.add(cbBaudRate);

        JPanel defaultPasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        defaultPasswordPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
        defaultPasswordPanel.add(chUseDefaultPassword);

        JPanel passwordPanel = new JPanel();
        // One row: label on the left, password field on the right; the new-password panel below
        // uses the same grid.
        passwordPanel.setLayout(new GridLayout(1, 2, 10, 5));
        passwordPanel.setBorder(new EmptyBorder(0, 10, 5, 10));

        lPassword = new JLabel("Пароль");

        passwordPanel.add(lPassword);

        // Paste is overridden so clipboard text is inserted only when it consists entirely of
        // digits, then the whole field is cut to 8 characters; e.g. field 123456 plus pasted 7890
        // becomes 12345678, while pasted 12ab inserts nothing.
        tPassword = new JTextField() {
            @Override
            public void paste() {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable content = clipboard.getContents(this);
                if (content != null) {
                    try {
                        String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
                        if (dstData.matches("[0-9]+")) {
                            replaceSelection(dstData);
                        }
                        if (getText().length() > 8) {
                            setText(getText().substring(0, 8));
                        }
                    } catch (Exception e) {
                        // Non-text clipboard content or a failed transfer ends up here and leaves
                        // the field unchanged.
                        System.out.println("Something went wrong in paste event");
                    }

                }
            }
        };
        tPassword.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Consumes any typed character that is not a digit, backspace and delete
                // characters included, and any character once the field already holds 8, so after
                // 12345678 a ninth digit is dropped.
                if (!Character.isDigit(c)
                        || c == KeyEvent.VK_BACK_SPACE
                        || c == KeyEvent.VK_DELETE
                        || ((JTextField) e.getSource()).getText().length() >= 8) {
                    // ограничение на ввод: только цифры, не более 8 символов
                    e.consume();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // do nothing
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // do nothing
            }
        });
        passwordPanel.add(tPassword);

        // если в настройках ключ useDefaultPassword не равен true, то снимаем
        // флаг использования пароля по умолчанию и разрешаем редактирование

        if ("true".equals(propertyFile.getProperty("useDefaultPassword", "true"))) {
            // A missing useDefaultPassword key counts as true, so a fresh configuration starts
            // with the default password and a read-only empty field.
            chUseDefaultPassword.setSelected(true);
            tPassword.setText("");
            tPassword.setEditable(false);
        } else {
            chUseDefaultPassword.setSelected(false);
            // здесь может быть вылет если файл настроек был изменен вручную и установлен
            // ключ useDefaultPassword, но с отсутствующим паролем в ключе password. Чтобы
            // такого не произошло, задаем по-умолчанию пароль 12345678. Кодируем его,
            // чтобы отработать изначально декодирование

            String encodedExamplePass = new String(Base64.encode("12345678".getBytes()));

            // The stored password is Base64-decoded for display; when the key is absent a built-in
            // fallback is encoded first, so the absent-key case decodes cleanly.
            tPassword.setText(new String(Base64.decode(propertyFile.getProperty("password", encodedExamplePass))));
            tPassword.setEditable(true);
        }

        // Toggling repeats the initial setup: checking clears and locks the field, unchecking
        // reloads the stored password, so unsaved edits to the field are lost.
        chUseDefaultPassword.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (chUseDefaultPassword.isSelected()) {
                    tPassword.setText("");
                    tPassword.setEditable(false);
                } else {
                    // пароль по умолчанию на случай отсутствия ключа password
                    String encodedExamplePass = new String(Base64.encode("12345678".getBytes()));

                    tPassword.setText(new String(Base64.decode(propertyFile.getProperty("password", encodedExamplePass))));
                    tPassword.setEditable(true);
                }
            }
        });

        // теперь идет настройка панели кнопок
        // компоновщик компонентов (мы применяем FlowLayout - компоновка слева направо)
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(new EmptyBorder(5, 10, 5, 10));

        // кнопки слева направо
        buttonPanel.add(bSave);
        buttonPanel.add(bCancel);

        // добавляем составные панели на главную панель
        mainPanel.add(connectionPanel);
        mainPanel.add(defaultPasswordPanel);
        mainPanel.add(passwordPanel);

        // разделительная полоса
        mainPanel.add(new JSeparator());

        // создаем компоненты для смены пароля
        JPanel updatePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        updatePasswordPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
        chUpdatePassword = new JCheckBox("Установить новый пароль");
        chUpdatePassword.setSelected(false);
        // Every toggle clears the new-password field and makes it editable only while the box is
        // checked.
        chUpdatePassword.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (chUpdatePassword.isSelected()) {
                    tNewPassword.setEditable(true);
                } else {
                    tNewPassword.setEditable(false);
                }
                tNewPassword.setText("");
            }
        });
        updatePasswordPanel.add(chUpdatePassword);
        mainPanel.add(updatePasswordPanel);

        JPanel newPasswordPanel = new JPanel();
        newPasswordPanel.setLayout(new GridLayout(1, 2, 10, 5));
        newPasswordPanel.setBorder(new EmptyBorder(0, 10, 5, 10));

        lNewPassword = new JLabel("Новый пароль");

        newPasswordPanel.add(lNewPassword);

        // Same digit-only, 8-character paste rule as the password field.
        tNewPassword = new JTextField() {
            @Override
            public void paste() {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable content = clipboard.getContents(this);
                if (content != null) {
                    try {
                        String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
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
        // поле нового пароля недоступно, пока не установлен чекбокс смены пароля
        tNewPassword.setEditable(false);
        // Same typing limit as the password field: digits only, at most 8.
        tNewPassword.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (!Character.isDigit(c)
                        || c == KeyEvent.VK_BACK_SPACE
                        || c == KeyEvent.VK_DELETE
                        || ((JTextField) e.getSource()).getText().length() >= 8) {
                    // ограничение на ввод: только цифры, не более 8 символов
                    e.consume();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // do nothing
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // do nothing
            }
        });
        newPasswordPanel.add(tNewPassword);
        mainPanel.add(newPasswordPanel);

        // разделительная полоса
        mainPanel.add(new JSeparator());

        mainPanel.add(buttonPanel);

        // устанавливаем текущий язык
        setCaptions(languageFile);

        // на форму помещаем главную панель диалога
        add(mainPanel);
    }

    /**
     * Надписи на формах
     *
     * @param languageFile активный язык
     */
    private void setCaptions(LanguageFile languageFile) {
        // Only these five captions are localized, each showing ### when its key is missing; the
        // password texts stay fixed.
        lLanguage.setText(languageFile.getProperty("0050", "###"));
        lPort.setText(languageFile.getProperty("0051", "###"));
        lBaudRate.setText(languageFile.getProperty("0052", "###"));
        bSave.setText(languageFile.getProperty("0053", "###"));
        bCancel.setText(languageFile.getProperty("0054", "###"));
    }

    /**
     * Construction happens inside invokeLater, so callers on any thread get the dialog built and
     * shown on the event dispatch thread; the method returns before the dialog appears.
     */
    public static void Show(final Frame frame, final PropertyFile propertyFile, final LanguageFile languageFile) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                PatchedConnectionSettingsDialog dialog = new PatchedConnectionSettingsDialog(frame, propertyFile, languageFile);
                dialog.pack();
                // A null reference centres the dialog on the screen rather than over the frame.
                dialog.setLocationRelativeTo(null);
                dialog.setDefaultCloseOperation(PatchedConnectionSettingsDialog.DISPOSE_ON_CLOSE);
                // The dialog is modal, so this call blocks the queued task until the dialog is
                // disposed.
                dialog.setVisible(true);
            }
        });
    }

}
