/*
 * Shows the connection state in a right-aligned strip: the configured port and baud rate, a status
 * text in brackets, and a progress bar. Each mode method rewrites all three together. Connecting
 * and bootloader modes run the bar as busy with no text, while connected and init-error modes stop
 * it at 0 and paint a message on it. Bootloader progress works in two steps: call
 * setStartBootloaderMode once with the page count, then call setPbValue for each page.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class StatusBarPanel extends BasicPanel
{

    private JLabel lPort;
    private JLabel lStatus;
    private JProgressBar pb;

    public StatusBarPanel(PropertyFile propertyFile, LanguageFile languageFile)
    {
        super(propertyFile, languageFile );

        FlowLayout fl = new FlowLayout();
        // Only a 2-pixel gap on the right, so the strip sits almost flush against the right edge.
        this.setBorder(new EmptyBorder(0,0,0,2));
        fl.setAlignment(FlowLayout.RIGHT);
        this.setLayout(fl);

        lPort = new JLabel("");
        lStatus = new JLabel("");

        pb = new JProgressBar();
        pb.setOrientation(JProgressBar.HORIZONTAL);
        pb.setPreferredSize(new Dimension(160,17));
        pb.setIndeterminate(true);
        pb.setStringPainted(true);
        pb.setBackground(new Color(255,255,255));
        pb.setForeground(new Color(34,119,222));
        // With string painting on, a non-null string replaces the percentage text, so the empty
        // string keeps the bar blank.
        pb.setString("");

        // Added left to right; with RIGHT alignment the whole group hugs the right edge, with the
        // bar last.
        this.add(lPort);
        this.add(new JSeparator(JSeparator.VERTICAL));
        this.add(lStatus);
        this.add(pb);
    }

    public void setConnectedMode(BasicMessage msg)
    {
        // Builds text of the form port,baudRate from the property file, passing COM1 and 19200 as
        // defaults.
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));

        // Minimum and maximum are left as they were, so after a bootloader run the range stays
        // 0..pageCount and a value of 0 still shows an empty bar.
        pb.setIndeterminate(false);
        pb.setValue(0);
        
        lStatus.setText("(" + getLanguageFile().getProperty("0045", "###") + ")");
        pb.setString(getLanguageFile().getProperty("0046", "###"));
    }

    public void setConnectingMode()
    {
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(true);
        pb.setString("");
        pb.setValue(0);
        lStatus.setText("(" + getLanguageFile().getProperty("0047", "###") + ")");
    }

    public void setInitErrorMode()
    {
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));

        pb.setIndeterminate(false);
        pb.setValue(0);

        lStatus.setText("(" + getLanguageFile().getProperty("0042", "###") + ")");
        pb.setString(getLanguageFile().getProperty("0043", "###"));
    }

    public void setCaptions()
    {

    }

    protected void setBootloaderMode()
    {
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(true);
        pb.setString("");
        pb.setValue(0);
        lStatus.setText("(" + getLanguageFile().getProperty("0044", "###") + ")");
    }

    /**
     * Rescales the bar to one step per page and leaves the busy state, so setPbValue expects a page
     * index from 0 to pageCount.
     */
    public void setStartBootloaderMode(int pageCount)
    {
        // The painted string is not touched here, so after setBootloaderMode the empty string
        // keeps the percentage hidden during the upload.
        pb.setIndeterminate(false);
        pb.setMinimum(0);
        pb.setMaximum(pageCount);
        pb.setValue(0);
    }

    /**
     * The bar's model clamps values outside minimum..maximum; for example, with a range of 0..10 a
     * value of 12 shows as full.
     */
    public void setPbValue(int value)
    {
        pb.setValue(value);
    }
    
 
}
