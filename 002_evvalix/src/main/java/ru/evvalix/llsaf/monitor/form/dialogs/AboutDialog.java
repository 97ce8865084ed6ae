package ru.evvalix.llsaf.monitor.form.dialogs;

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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class AboutDialog extends JDialog {

    private JLabel lLogo;
    private JLabel lProgramTitle;
    private JLabel lCopyright;
    private JTextArea taModules;
    private JLabel lWarning;
    private JButton bFeatures;
    private JButton bSupport;
    private JButton bClose;

    /**
     * The owner must be a MainForm, or the casts throw ClassCastException. Passing true makes the
     * dialog modal, so input to the owner is blocked until it is disposed.
     */
    public AboutDialog(final Frame frame) {
        super(frame, true);
        final LanguageFile languageFile = ((MainForm) frame).getLanguageFile();
        final PropertyFile propertyFile = ((MainForm) frame).getPropertyFile();

        setMinimumSize(new Dimension(230, 160));
        // This title is only a placeholder, because setCaptions later replaces it with the
        // language file's "title" value.
        setTitle("About");
        setResizable(false);

        lLogo = new JLabel();
        lProgramTitle = new JLabel();
        lCopyright = new JLabel();
        taModules = new JTextArea();
        lWarning = new JLabel();
        bFeatures = new JButton();
        bSupport = new JButton();
        bClose = new JButton();

        (taModules).setBackground(new Color(255, 255, 255));

        bFeatures.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                final Desktop desktop = Desktop.getDesktop();
                try {
                    // The address comes from the "featuresurl" key, with a fixed default. Text
                    // that is not a valid URI makes the constructor throw URISyntaxException, and
                    // its message is shown through the main form.
                    desktop.browse(new URI(languageFile.getProperty("featuresurl", "www.vendor.example")));
                } catch (final URISyntaxException e) {
                    ((MainForm) frame).showMessage(e.toString());
                } catch (final IOException e) {
                }
            }
        });

        bSupport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                final Desktop desktop = Desktop.getDesktop();
                try {
                    // The same as the Features button, but the address comes from the "supporturl"
                    // key.
                    desktop.browse(new URI(languageFile.getProperty("supporturl", "www.vendor.example")));
                } catch (final URISyntaxException e) {
                    ((MainForm) frame).showMessage(e.toString());
                } catch (final IOException e) {
                }
            }
        });

        bClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Disposing the modal dialog frees its resources and returns input to the owner
                // frame.
                AboutDialog.this.dispose();
            }
        });

        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
        panel1.setBorder(new EmptyBorder(10, 10, 10, 10));

        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        panel2.setBorder(new EmptyBorder(10, 10, 10, 10));

        // add borders
        lProgramTitle.setBorder(new EmptyBorder(0, 0, 10, 0));
        lCopyright.setBorder(new EmptyBorder(0, 0, 10, 0));
        taModules.setBorder(new EmptyBorder(0, 0, 10, 0));
        // The warning gets 10 pixels of space above it and a 3-pixel indent, which sets it apart
        // from the modules area.
        lWarning.setBorder(new EmptyBorder(10, 3, 0, 0));

        // add components
        panel1.add(lLogo);

        panel2.add(lProgramTitle);
        panel2.add(lCopyright);
        panel2.add(taModules);
        panel2.add(lWarning);

        (taModules).setEditable(false);

        // add buttons to panel
        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
        // A right-aligned flow keeps the buttons in the order they are added, Features, Support,
        // Close, grouped at the right edge.
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        buttonsPanel.add(bFeatures);
        buttonsPanel.add(bSupport);
        buttonsPanel.add(bClose);

        // The fixed 380 by 250 preferred size is what pack uses for the centre column, and since
        // the dialog is not resizable the window keeps that size plus the logo and the buttons.
        panel2.setPreferredSize(new Dimension(380, 250));

        lProgramTitle.setText("<html><font size=\"5\">LLSAF Monitor " + propertyFile.getProperty("version", "0.0.0.0") + "</font>");
        lProgramTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lCopyright.setHorizontalAlignment(SwingConstants.CENTER);

        // The captions are applied after the title line is built, so every text the language file
        // supplies, including the window title, overrides the defaults set above.
        setCaptions(languageFile);

        // The BorderLayout puts the logo column at the west, the text column in the centre and the
        // buttons at the south.
        mainPanel.add(panel1, BorderLayout.WEST);
        mainPanel.add(panel2, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        add(mainPanel);
    }

    /**
     * Any key that is missing from the language file shows as "###". The logo path is relative to
     * the working directory, for example a "logo" value of x.png loads img/x.png.
     */
    private void setCaptions(final LanguageFile languageFile) {
        setTitle(languageFile.getProperty("title", "###"));
        lLogo.setIcon(new ImageIcon("img/" + languageFile.getProperty("logo", "###")));
        lLogo.setSize(50, 20);
        if (languageFile.getProperty("company", "###").equalsIgnoreCase("VEPAMON")) {
            lCopyright.setText("<html>Copyright &copy 2009 OU Example Partner");
        } else {
            lCopyright.setText("<html>Copyright &copy 2009 OOO \"Sample Company\"");
        }
        lWarning.setText("<html>" + languageFile.getProperty("warning", "###"));
        bFeatures.setText("<html>" + languageFile.getProperty("features", "###"));
        bSupport.setText("<html>" + languageFile.getProperty("support", "###"));
        bClose.setText("<html>" + languageFile.getProperty("ok", "###"));
    }

    /**
     * invokeLater lets callers on any thread use this method. pack sizes the window from the
     * preferred sizes, passing null centres it on the screen, and DISPOSE_ON_CLOSE frees it when
     * the window is closed.
     */
    public static void Show(final MainForm mainForm) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                final AboutDialog aboutDialog = new AboutDialog(mainForm);
                aboutDialog.pack();
                aboutDialog.setLocationRelativeTo(null);
                aboutDialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(final WindowEvent e) {
                    }
                });
                aboutDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                aboutDialog.setVisible(true);
            }
        });
    }
}
