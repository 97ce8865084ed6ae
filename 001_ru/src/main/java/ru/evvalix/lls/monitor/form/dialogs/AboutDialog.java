package ru.evvalix.lls.monitor.form.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class AboutDialog extends JDialog {


    /**
     * Components of the dialog.
     */
    private JLabel lLogo;
    private JLabel lProgramTitle;
    private JLabel lCopyright;
    private JTextArea taModules;
    private JLabel lWarning;
    private JButton bFeatures;
    private JButton bSupport;
    private JButton bClose;

    /**
     * Constructor.
     *
     * @param parent parent window.
     */
    public AboutDialog(final Frame parent) {
        // The parent is cast to MainForm here and in the button handlers, so only a MainForm can
        // serve as parent.
        super(parent, true);
        final LanguageFile languageFile = ((MainForm) parent).getLanguageFile();
        final PropertyFile propertyFile = ((MainForm) parent).getPropertyFile();
        setMinimumSize(new Dimension(230, 160));
        // setCaptions replaces this title at the end of the constructor.
        this.setTitle("About");
        this.setResizable(false);
        lLogo = new JLabel();
        lProgramTitle = new JLabel();
        lCopyright = new JLabel();
        taModules = new JTextArea();
        lWarning = new JLabel();
        bFeatures = new JButton();
        bSupport = new JButton();
        bClose = new JButton();

        taModules.setBackground(new Color(255, 255, 255));

        bFeatures.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    // The address comes from the language file. A malformed one is shown as a
                    // message, while an IOException from browse is caught and nothing is shown.
                    desktop.browse(new URI(languageFile.getProperty("featuresurl", "www.vendor.example")));
                } catch (URISyntaxException ex) {
                    ((MainForm) parent).showMessage(ex.toString());
                } catch (IOException ex) {
                }
            }
        });
        bSupport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.browse(new URI(languageFile.getProperty("supporturl", "www.vendor.example")));
                } catch (URISyntaxException ex) {
                    ((MainForm) parent).showMessage(ex.toString());
                } catch (IOException ex) {
                }
            }
        });
        bClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes the dialog and releases its window resources.
                AboutDialog.this.dispose();
            }
        });

        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        JPanel logoPanel = new JPanel();
        logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.Y_AXIS));
        logoPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        lProgramTitle.setBorder(new EmptyBorder(0, 0, 10, 0));
        lCopyright.setBorder(new EmptyBorder(0, 0, 10, 0));
        taModules.setBorder(new EmptyBorder(0, 0, 10, 0));
        lWarning.setBorder(new EmptyBorder(10, 3, 0, 0));
        logoPanel.add(lLogo);
        textPanel.add(lProgramTitle);
        textPanel.add(lCopyright);
        textPanel.add(taModules);
        textPanel.add(lWarning);
        taModules.setEditable(false);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(bFeatures);
        buttonPanel.add(bSupport);
        buttonPanel.add(bClose);
        // This preferred size sets the center column's width and height when pack runs.
        textPanel.setPreferredSize(new Dimension(380, 250));
        lProgramTitle.setText("<html><font size=\"5\">LLS Monitor " + propertyFile.getProperty("version", "0.0.0.0")
                + "</font>");
        lProgramTitle.setHorizontalAlignment(JLabel.CENTER);
        lCopyright.setHorizontalAlignment(JLabel.CENTER);

        // Called once every component exists, since setCaptions writes into them.
        setCaptions(languageFile);
        main.add(logoPanel, BorderLayout.WEST);
        main.add(textPanel, BorderLayout.CENTER);
        main.add(buttonPanel, BorderLayout.SOUTH);
        this.add(main);
    }

    private void setCaptions(LanguageFile languageFile) {
        setTitle(languageFile.getProperty("title", "###"));
        // The logo file is looked up under img relative to the working directory, with its name
        // taken from the logo key.
        lLogo.setIcon(new ImageIcon("img/" + languageFile.getProperty("logo", "###")));
        lLogo.setSize(50, 20);
        if (languageFile.getProperty("company", "###").equalsIgnoreCase("VEPAMON")) {
            lCopyright.setText("<html>Copyright &copy 2009 OU Sample Partner");
        } else {
            lCopyright.setText("<html>Copyright &copy 2009 OOO \"Sample Vendor\"");
        }
        lWarning.setText("<html>" + languageFile.getProperty("warning", "###"));
        bFeatures.setText("<html>" + languageFile.getProperty("features", "###"));
        bSupport.setText("<html>" + languageFile.getProperty("support", "###"));
        bClose.setText("<html>" + languageFile.getProperty("ok", "###"));
    }

    /**
     * The dialog is built and shown on the event dispatch thread; because it is modal, setVisible
     * blocks that Runnable until the dialog closes.
     */
    public static void Show(final MainForm mainForm) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                AboutDialog dialog = new AboutDialog(mainForm);
                dialog.pack();
                // A null reference centers the dialog on the screen rather than over the main
                // form.
                dialog.setLocationRelativeTo(null);
                // The listener does nothing; closing relies on DISPOSE_ON_CLOSE set below.
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                    }
                });
                dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }
}
