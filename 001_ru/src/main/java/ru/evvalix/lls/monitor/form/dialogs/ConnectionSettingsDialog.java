/*
 * A modal dialog for choosing the interface language file, the serial port and the baud rate. The
 * constructor fills the three combo boxes from the language directory, the COM ports reported by
 * javax.comm and a fixed list of rates. It preselects each from the PropertyFile and then replaces
 * the built-in English texts with captions from the LanguageFile. Save writes port and rate back
 * to the PropertyFile and hands the chosen language file to the parent MainForm before asking it
 * to reopen the port. Show builds and displays the dialog on the Swing event thread.
 */
package ru.evvalix.lls.monitor.form.dialogs;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.form.actions.BasicAction;
import ru.evvalix.lls.monitor.form.actions.BasicActionList;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * The parent passed in must be a MainForm, because the Save handler casts it to one.
 */
public class ConnectionSettingsDialog extends JDialog {

    /**
     * Holds LanguageItem objects, so the selected item must be cast back to LanguageItem.
     */
    private JComboBox cbLanguage;
    private JComboBox cbPort;
    /**
     * Holds the rates as autoboxed Integers, which is why Save can cast the selection to Integer.
     */
    private JComboBox cbBaudRate;

    private JLabel lLanguage;
    private JLabel lPort;
    private JLabel lBaudRate;

    private JButton bSave;
    private JButton bCancel;

    /**
     * Creates the connection settings dialog.
     * @param parent parent form.
     */
    public ConnectionSettingsDialog(final Frame parent,
            final PropertyFile propertyFile, final LanguageFile captions) {

        // Modal: while the dialog is visible, input to the parent frame is blocked.
        super(parent, true);

        setMinimumSize(new Dimension(230, 160));
        setTitle("Settings");
        setResizable(false);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Init comboboxes.

        cbLanguage = new JComboBox();
        cbPort = new JComboBox();
        cbBaudRate = new JComboBox();

        // cbLanguage must already exist here, because fillLanguageCB clears and fills it; -1 means
        // no file matched the stored name, and the combo box then keeps its default selection.
        int selectedLanguageIndex = fillLanguageCB(propertyFile.getProperty("langfile", "MDC_ENG.lng"));
        if (selectedLanguageIndex >= 0) {
            cbLanguage.setSelectedIndex(selectedLanguageIndex);
        }
        
        Enumeration comPorts = CommPortIdentifier.getPortIdentifiers();
        while (comPorts.hasMoreElements()) {
            CommPortIdentifier ci = (CommPortIdentifier) comPorts.nextElement();
            // The name is upper-cased first and only has to contain "COM" somewhere, so "com3" or
            // "/dev/COMx" also pass.
            if (ci.getName().toUpperCase().indexOf("COM") >= 0) {
                cbPort.addItem(ci.getName());
            }
        }
        // A non-editable JComboBox ignores a value it does not contain, so an unknown stored port
        // leaves the first listed port selected.
        cbPort.setSelectedItem(propertyFile.getProperty("port", "COM1"));

        cbBaudRate.addItem(1200);
        cbBaudRate.addItem(2400);
        cbBaudRate.addItem(4800);
        cbBaudRate.addItem(9600);
        cbBaudRate.addItem(19200);
        cbBaudRate.addItem(38400);
        cbBaudRate.addItem(57600);
        cbBaudRate.addItem(115200);
        // The selection only changes if the stored value equals one of the Integer items.
        cbBaudRate.setSelectedItem(propertyFile.getProperty("baudRate", 19200));

        // Init labels.

        lLanguage = new JLabel("Language");
        lPort = new JLabel("Port");
        lBaudRate = new JLabel("Baud Rate");

        // Init buttons.

        bSave = new JButton("Save");
        bCancel = new JButton("Cancel");

        bSave.setPreferredSize(new Dimension(90, 25));
        bSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Port and rate are written before the language change and the reopen, so openPort
                // can see the new values.
                propertyFile.setProperty("port", (String) cbPort.getSelectedItem());
                propertyFile.setProperty("baudRate", ((Integer) cbBaudRate.getSelectedItem()).intValue());

                // With no language file listed the current captions stay.
                if (cbLanguage.getSelectedItem() != null)
                    ((MainForm)parent).setLanguageFile(((LanguageItem)cbLanguage.getSelectedItem()).getLangFileName());
                ((MainForm)parent).openPort();
                
                dispose();
            }
        });

        bCancel.setPreferredSize(new Dimension(90, 25));
        bCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        // Registers an action keyed to VK_ESCAPE on the layered pane that closes the dialog the
        // same way Cancel does.
        new BasicActionList(getLayeredPane()).addAction(new BasicAction("Exit", KeyEvent.VK_ESCAPE) {

            public void doAction() {
                ConnectionSettingsDialog.this.dispose();
            }
        });

        // Layouts.

        JPanel top = new JPanel();
        // Zero rows with two columns makes the grid add rows as needed, so each label sits beside
        // its combo box.
        top.setLayout(new GridLayout(0, 2, 10, 5));
        top.setBorder(new EmptyBorder(5, 10, 10, 10));
        top.add(lLanguage);
        top.add(cbLanguage);
        top.add(lPort);
        top.add(cbPort);
        top.add(lBaudRate);
        top.add(cbBaudRate);

        JPanel bottom = new JPanel();
        bottom.setLayout(new FlowLayout(FlowLayout.CENTER));
        bottom.setBorder(new EmptyBorder(5, 10, 5, 10));
        bottom.add(bSave);
        bottom.add(bCancel);

        panel.add(top);
        panel.add(new JSeparator());
        panel.add(bottom);

        // Must run after all labels and buttons exist, since it sets their text.
        setCaptions(captions);

        add(panel);
    }

    /**
     * A combo box entry for one language file; the combo box shows toString, i.e. the file's
     * "language" property.
     */
    private class LanguageItem {
        private String relPath;
        private String langName;

        public LanguageItem(String relPath) {
            this.relPath = relPath;

            // Kept when the file cannot be read, so an unreadable file still shows up, as
            // NOT_DEFINED.
            langName = "NOT_DEFINED";
            
            LanguageFile langFile;
            try {
                langFile = new LanguageFile(relPath);
            } catch (IOException ioe) {
                return;
            }

            langName = langFile.getProperty("language", "NOT_DEFINED");
        }

        public String getLangFileName() {
            // Removes the directory prefix up to the first slash: "language/MDC_ENG.lng" gives
            // "MDC_ENG.lng".
            return relPath.substring(relPath.indexOf("/") + 1);
        }

        public String toString() {
            return langName;
        }
    }

    /**
     * Returns the position of the file whose name equals langFile. Items are added in the order of
     * files, so the array index is also the combo box index.
     */
    private int fillLanguageCB(String langFile) {
        cbLanguage.removeAllItems();
        int selectedItem = -1;

        File f = new File("language");
        String[] files = f.list();
        // The language directory may be missing or unreadable.
        if (files == null) {
            return selectedItem;
        }
        for (int i = 0; i < files.length; i++) {
            cbLanguage.addItem(new LanguageItem("language/" + files[i]));
            if (files[i].equals(langFile)) {
                selectedItem = i;
            }
        }

        return selectedItem;
    }

    /**
     * A missing key shows up as "###" in place of the text.
     */
    private void setCaptions(LanguageFile captions) {
        setTitle(captions.getProperty("0049", "###"));

        lLanguage.setText(captions.getProperty("0050", "###"));
        lPort.setText(captions.getProperty("0051", "###"));
        lBaudRate.setText(captions.getProperty("0052", "###"));

        bSave.setText(captions.getProperty("0053", "###"));
        bCancel.setText(captions.getProperty("0054", "###"));
    }

    /**
     * The dialog is created inside invokeLater, so callers on any thread return at once; since the
     * dialog is modal, setVisible blocks inside that Runnable until it closes.
     */
    public static void Show(final Frame parent, final PropertyFile propertyFile, final LanguageFile captions) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                ConnectionSettingsDialog dialog = new ConnectionSettingsDialog(parent, propertyFile, captions);
                dialog.pack();
                // A null reference centres the dialog on the screen rather than on the parent.
                dialog.setLocationRelativeTo(null);
                dialog.addWindowListener(new WindowAdapter() {

                    // Does nothing; closing is handled by DISPOSE_ON_CLOSE below.
                    @Override
                    public void windowClosing(WindowEvent e) {
                    }
                });
                dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }
}
