package ru.evvalix.lls.monitor.form.dialogs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import root.AuthManager;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.form.MonitorProcess;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.GetPageDataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;

/**
 * Modal dialog for the EMPTY and FULL adjustment. The sensor's confirmations arrive through
 * setEmptySet and setFullSet, and setCnt1 and setCnt2 show the counters.
 */
public class AdjustmentDialog extends JDialog {
    /**
     * Buttons which switch our program to SET_FULL or SET_EMPTY states.
     */
    private JButton bFinish;
    private JButton bEmpty;
    private JButton bFull;

    /**
     * Labels which contains the current counter value.
     */
    private JLabel lCNT1;
    private JLabel lCNT2;

    /**
     * Labels which saying - "OK, this correction was accepted".
     */
    private JLabel lSetEmpty;
    private JLabel lSetFull;

    /**
     * Last received counter values.
     */
    private long cnt1;
    private long cnt2;

    // Global boolean variables to handle that correction
    // processes was accepted by user (sensor).
    private boolean fullSet;
    private boolean emptySet;

    // Link to LanguageFile to use it in the program.
    LanguageFile languageFile;

    // Link to AuthManager to handle user-level stuff.
    private AuthManager authManager;

    /**
     * Constructor.
     * Its the combined dialog for setting Adjustment dialog.
     *
     * @param parent our window (JFrame)
     */
    public AdjustmentDialog(final Frame parent) {
        // The parent must be a MainForm; the button handlers cast it.
        super(parent, true);

        // Setting our properties for window
        setMinimumSize(new Dimension(290, 150));
        this.setTitle("LLS Adjustment");
        this.setResizable(false); // We not want to resize it anyway.

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder((new EmptyBorder(0, 0, 0, 0)));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        JPanel buttonPanel = new JPanel();
        // Zero rows with three columns: each row below holds a button, a counter and a status
        // label, added in that order.
        buttonPanel.setLayout(new GridLayout(0, 3, 10, 5));
        buttonPanel.setBorder((new EmptyBorder(15, 10, 15, 10)));

        // Creating all elements
        bEmpty = new JButton("Empty");
        bFull = new JButton("Full");
        lCNT1 = new JLabel("CNT1=???");
        lCNT2 = new JLabel("CNT2=???");
        lSetEmpty = new JLabel("<html><b>set</b>");
        lSetFull = new JLabel("<html><b>set</b>");
        lCNT1.setFont(new Font("Default", Font.BOLD, 11));
        lCNT2.setFont(new Font("Default", Font.BOLD, 11));

        // Sets unused EMPTY/FULL signals
        fullSet = false;
        emptySet = false;
        setEmptyNotDefined();
        setFullNotDefined();

        // EMPTY button behaviour: after authorization, switch to SET_EMPTY
        // and request page 2 data from the sensor
        bEmpty.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ask user to authorize
                AuthManager auth = new AuthManager((MainForm)parent, null);
                boolean status = auth.doAuth();
                // The process state is changed and page 2 requested only after authorization
                // succeeds. The status label is cleared so that only a new confirmation sets it
                // again.
                if(status) {
                    emptySet = false;
                    lSetEmpty.setText("");
                    ((MainForm)parent).setProcess(MonitorProcess.SET_EMPTY);
                    ((MainForm)parent).getSensor().sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
                }
            }
        });

        // FULL button behaviour
        bFull.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ask user to authorize
                AuthManager auth = new AuthManager((MainForm)parent, null);
                boolean status = auth.doAuth();
                if(status) {
                    fullSet = false;
                    lSetFull.setText("");
                    ((MainForm)parent).setProcess(MonitorProcess.SET_FULL);
                    ((MainForm)parent).getSensor().sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
                }
            }
        });

        // Packs our elements to one panel
        buttonPanel.add(bEmpty);
        buttonPanel.add(lCNT1);
        buttonPanel.add(lSetEmpty);
        buttonPanel.add(bFull);
        buttonPanel.add(lCNT2);
        buttonPanel.add(lSetFull);

        JPanel footerPanel = new JPanel();
        footerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        footerPanel.setBorder((new EmptyBorder(5, 10, 5, 10)));
        bFinish = new JButton("Finish Adjustment");
        bFinish.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (finishAdjustment()) {
                    AdjustmentDialog.this.dispose();
                }
            }
        });

        footerPanel.add(bFinish);


        mainPanel.add(buttonPanel);
        mainPanel.add(new JSeparator());
        mainPanel.add(footerPanel);
        
        this.add(mainPanel);
    }

    /**
     * Sets CNT1 value on the screen and saves it
     * 
     * @param newCNT1
     */
    public void setCnt1(long newCNT1) {
        cnt1 = newCNT1;
        lCNT1.setText("CNT1=" + newCNT1);
    }

    /**
     * Sets CNT2 value on the screen and saves it
     *
     * @param newCNT2
     */
    public void setCnt2(long newCNT2) {
        cnt2 = newCNT2;
        lCNT2.setText("CNT2=" + newCNT2);
    }

    /**
     * Reset all values to default states.
     */
    public void resetAdjustment() {
        lSetEmpty.setText("");
        lSetFull.setText("");
    }

    /**
     * We recieved success signal from sensor.
     * Now we take the text from LanguageFile and
     * print it to the screen.
     */
    public void setEmptySet() {
        emptySet = true;
        String text = languageFile.getProperty("0070", "###");
        // The status is shown in dark green with localized text.
        lSetEmpty.setText("<html><b text=\"#006400\">" + text + "</b>");
    }

    /**
     * We recieved success signal from sensor.
     * Now we take the text from LanguageFile and
     * print it to the screen.
     */
    public void setFullSet() {
        fullSet = true;
        String text = languageFile.getProperty("0070", "###");
        lSetFull.setText("<html><b text=\"#006400\">" + text + "</b>");
    }

    /**
     * Signals that EMPTY not set yet.
     */
    private void setEmptyNotDefined() {
        lSetEmpty.setText("");
    }

    /**
     * Signals that FULL not set yet.
     */
    private void setFullNotDefined() {
        lSetFull.setText("");
    }

    /**
     * Some stuff to be done when dialog is finished and closed.
     */
    private void afterCloseDialog() {
        // Just place-holder function. Does nothing.
    }

    /**
     * Finishes adjustment.
     *
     * @return always true.
     */
    public boolean finishAdjustment() {
        // Always true, so Finish always closes the dialog.
        afterCloseDialog();
        return true;
    }

    /**
     * Changes language of dialog to desired
     * if needed.
     */
    public void setCaptions(LanguageFile lf) {
        languageFile = lf;
        setTitle(lf.getProperty("0055", "###"));
        bEmpty.setText(lf.getProperty("0056", "###"));
        bFull.setText(lf.getProperty("0057", "###"));
        bFinish.setText(lf.getProperty("0059", "###"));        
    }

}
