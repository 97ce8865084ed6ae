/*
 * Modal settings dialog for choosing a language file, a serial port and a baud rate. The language
 * list is built from the files in the "language" directory, each shown by the language name read
 * from its header. The port list holds the javax.comm ports whose name contains COM. Save writes
 * the port and baud rate to the property file, switches the main form's language when an entry is
 * selected, reopens the port through the main form and closes the dialog. Cancel and Escape close
 * the dialog without saving anything.
 */
package ru.evvalix.llsaf.monitor.form.dialogs;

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
import javax.swing.border.EmptyBorder;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.form.actions.BasicAction;
import ru.evvalix.llsaf.monitor.form.actions.BasicActionList;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class ConnectionSettingsDialog extends JDialog {

  private JComboBox cbLanguage;
  private JComboBox cbPort;
  private JComboBox cbBaudRate;
  private JLabel lLanguage;
  private JLabel lPort;
  private JLabel lBaudRate;
  private JButton bSave;
  private JButton bCancel;

  public ConnectionSettingsDialog(final Frame frame, final PropertyFile propertyFile, final LanguageFile captions) {
    super(frame, true);

    setMinimumSize(new Dimension(230, 160));
    setTitle("Settings");
    setResizable(false);

    final JPanel panel = new JPanel();
    panel.setBorder(new EmptyBorder(0, 0, 0, 0));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    cbLanguage = new JComboBox();
    cbPort = new JComboBox();
    cbBaudRate = new JComboBox();

    // The result is the list position of the file named by the "langfile" property, or -1. On -1
    // the combo box keeps its default selection, which is the first entry when there is one.
    final int cbLangIndex = fillLanguageCB(propertyFile.getProperty("langfile", "MDC_ENG.lng"));

    if (cbLangIndex >= 0) {
      cbLanguage.setSelectedIndex(cbLangIndex);
    }

    @SuppressWarnings("rawtypes")
    final Enumeration enPorts = CommPortIdentifier.getPortIdentifiers();

    while (enPorts.hasMoreElements()) {
      final CommPortIdentifier commPort = (CommPortIdentifier) enPorts.nextElement();
      // Upper-casing makes the match case-insensitive, so a port named com2 is kept.
      if (commPort.getName().toUpperCase().indexOf("COM") >= 0) {
        cbPort.addItem(commPort.getName());
      }
    }

    // On a non-editable combo box, a name that is not in the list leaves the selection unchanged.
    cbPort.setSelectedItem(propertyFile.getProperty("port", "COM1"));

    // The rates are added as Integer objects, so the setSelectedItem call below matches only a
    // value equal to one of these Integers.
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
    bSave = new JButton("Save");
    bCancel = new JButton("Cancel");

    bSave.setPreferredSize(new Dimension(90, 25));
    bSave.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent evt) {
        // With no ports listed, the selected item is null and null is passed for "port".
        propertyFile.setProperty("port", (String) cbPort.getSelectedItem());
        // The cast to Integer works because every baud-rate item was added as an Integer.
        propertyFile.setProperty("baudRate", ((Integer) cbBaudRate.getSelectedItem()).intValue());
        // With no language file listed the current captions stay.
        if (cbLanguage.getSelectedItem() != null)
          ((MainForm) frame).setLanguageFile(((LanguageItem) cbLanguage.getSelectedItem()).getLangFileName());
        ((MainForm) frame).openPort();
        // The dialog is disposed only after openPort returns, so the settings are saved and the
        // port is reopened first.
        ConnectionSettingsDialog.this.dispose();
      }
    });

    bCancel.setPreferredSize(new Dimension(90, 25));
    bCancel.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent evt) {
        ConnectionSettingsDialog.this.dispose();
      }
    });

    // Registers an action named Exit for the Escape key on the layered pane, and the action
    // disposes the dialog like Cancel does.
    new BasicActionList(getLayeredPane()).addAction(new BasicAction("Exit", KeyEvent.VK_ESCAPE) {

      @Override
      public void doAction() {
        ConnectionSettingsDialog.this.dispose();
      }
    });


    // add labels and combo boxes to panel
    final JPanel panel2 = new JPanel();
    // Two columns pair each label with its combo box, row by row.
    panel2.setLayout(new GridLayout(0, 2, 10, 5));
    panel2.setBorder(new EmptyBorder(5, 10, 10, 10));

    panel2.add(lLanguage);
    panel2.add(cbLanguage);
    panel2.add(lPort);
    panel2.add(cbPort);

    // add buttons to panel

    final JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonsPanel.setBorder(new EmptyBorder(5, 10, 5, 10));

    buttonsPanel.add(bSave);
    buttonsPanel.add(bCancel);

    // add main panels

    panel.add(panel2);
    panel.add(new JSeparator());
    panel.add(buttonsPanel);

    setCaptions(captions);
    add(panel);
  }

  /**
   * Reads the "language" directory relative to the working directory. If it is missing, list
   * returns null, so the combo box stays empty and -1 comes back. Every file is added, so the
   * index i equals its combo box position. A match needs the exact file name, for example
   * MDC_ENG.lng.
   */
  private int fillLanguageCB(final String langName) {
    int cbLangIndex = -1;

    cbLanguage.removeAllItems();
    final File fl = new File("language");
    final String[] list = fl.list();
    if (list == null) {
      return cbLangIndex;
    }

    for (int i = 0; i < list.length; i++) {
      cbLanguage.addItem(new LanguageItem("language/" + list[i]));
      if (list[i].equals(langName)) {
        cbLangIndex = i;
      }
    }
    return cbLangIndex;
  }

  /**
   * Any key that is missing from the language file shows as "###".
   */
  private void setCaptions(final LanguageFile languageFile) {
    setTitle(languageFile.getProperty("0049", "###"));
    lLanguage.setText(languageFile.getProperty("0050", "###"));
    lPort.setText(languageFile.getProperty("0051", "###"));
    lBaudRate.setText(languageFile.getProperty("0052", "###"));
    bSave.setText(languageFile.getProperty("0053", "###"));
    bCancel.setText(languageFile.getProperty("0054", "###"));
  }

  /**
   * invokeLater builds and shows the dialog on the event dispatch thread, and DISPOSE_ON_CLOSE
   * frees it when the window is closed.
   */
  public static void Show(final Frame frame, final PropertyFile propertyFile, final LanguageFile languageFile) {
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        final ConnectionSettingsDialog dialog = new ConnectionSettingsDialog(frame, propertyFile, languageFile);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.addWindowListener(new WindowAdapter() {

          @Override
          public void windowClosing(final WindowEvent e) {
          }
        });
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
      }
    });
  }

  /**
   * A combo box entry for one language file, whose toString supplies the displayed text.
   */
  private class LanguageItem {

    private String langName; // Название языка из заголовка файла
    private String relPath; // Относительный путь к файлу

    /**
     * If the file cannot be loaded, the entry keeps NOT_DEFINED as its name, but it stays in the
     * list and can still be selected.
     */
    public LanguageItem(final String relPath) {
      this.relPath = relPath;
      langName = "NOT_DEFINED";

      LanguageFile langFile;
      try {
        langFile = new LanguageFile(relPath);
      } catch (final IOException e) {
        return; // Не смогли получить название языка
      }
      langName = langFile.getProperty("language", "NOT_DEFINED");
    }

    public String getLangFileName() {
      // Drops everything up to and including the first slash, so "language/MDC_ENG.lng" becomes
      // "MDC_ENG.lng".
      return relPath.substring(relPath.indexOf("/") + 1);
    }

    @Override
    public String toString() {
      return langName;
    }
  }

}
