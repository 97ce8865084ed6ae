/*
 * Shows the serial port settings, a status caption and a progress bar in one right-aligned row.
 * Each mode method rewrites the port label from the property file and switches the bar between
 * indeterminate and determinate. In bootloader mode, setStartBootloaderMode and setPbValue then
 * drive the bar's range and position. The bar paints its string in place of the percentage, so an
 * empty string leaves it without text.
 */
package ru.evvalix.lls.monitor.form.panels;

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

public class StatusBarPanel extends BasicPanel {
    private JLabel lPort;
    private JLabel lStatus;
    private JProgressBar pb;

    public StatusBarPanel(PropertyFile pf, LanguageFile lf) {
        super(pf, lf);

        final FlowLayout layout = new FlowLayout();

        setBorder(new EmptyBorder(0, 0, 0, 2));
        layout.setAlignment(FlowLayout.RIGHT);

        setLayout(layout);

        lPort = new JLabel("");
        lStatus = new JLabel("");

        pb = new JProgressBar();

        pb.setOrientation(JProgressBar.HORIZONTAL);

        pb.setPreferredSize(new Dimension(160, 17));

        pb.setIndeterminate(true);
        pb.setStringPainted(true);
        pb.setBackground(new Color(255, 255, 255));
        pb.setForeground(new Color(0x22, 0x77, 0xde));

        pb.setString("");


        add(lPort);
        add(new JSeparator(JSeparator.VERTICAL));
        add(lStatus);
        add(pb);
    }

    @Override
    public void setConnectedMode(BasicMessage bm) {

        // Изменение параметров текстовых полей под состояние Подключен
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));


        // The bar becomes determinate at zero, so the key 0046 text is painted on an empty bar,
        // and the key 0045 caption is shown in parentheses.
        pb.setIndeterminate(false);
        pb.setValue(0);
        lStatus.setText("(" + getLanguageFile().getProperty("0045", "###") + ")");
        pb.setString(getLanguageFile().getProperty("0046", "###"));
    }

    @Override
    public void setConnectingMode() {

        //Изменение параметров текстовых полей под состояние Подключение
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(true);
        pb.setString("");
        pb.setValue(0);
        lStatus.setText("(" + getLanguageFile().getProperty("0047", "###") + ")");
    }

    @Override
    public void setInitErrorMode() {

        // Изменение параметров текстовых полей под состояние Ошибка
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(false);
        pb.setValue(0);
        lStatus.setText("(" + getLanguageFile().getProperty("0042", "###") + ")");
        pb.setString(getLanguageFile().getProperty("0043", "###"));
    }

    @Override
    public void setCaptions() {
    }

    @Override
    protected void setBootloaderMode() {
        // The port label is port and baud rate joined by a comma, for example COM1,19200 when
        // neither property is set, the same text every mode method writes.
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(false);
        pb.setString("");
        pb.setValue(0);

        lStatus.setText("(" + getLanguageFile().getProperty("0044", "###") + ")");
    }

    /**
     * Sets the range to 0..count and rewinds to 0, leaving in place the empty string set by
     * setBootloaderMode, so progress shows as fill only.
     */
    public void setStartBootloaderMode(int count) {
        pb.setMinimum(0);
        pb.setMaximum(count);
        pb.setValue(0);
    }

    /**
     * Positions the bar within the range from setStartBootloaderMode: with count 200, a val of 50
     * fills a quarter, and the bar's model pulls values outside the range back to the nearest
     * bound.
     */
    public void setPbValue(int val) {
        pb.setValue(val);
    }

}
