/*
 * Shows the sensor state as a coloured circle, a status text and, while data is flowing, the
 * output level. Page messages drive it. Pages 0 and 3 turn the circle yellow. Page 2 turns it
 * green when its counter is non-zero and yellow otherwise, and converts the level into a voltage
 * or a frequency using the limits from its page 3 data. Connecting turns the circle red; init
 * error, captions and bootloader turn it grey. The inner Indicator keeps the current colour and
 * paints it on each repaint.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.llsaf.monitor.io.OutputSignalType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class TrafficlightsPanel extends BasicPanel
{

    private Indicator indicator;
    private JLabel lLevelValue;
    private JLabel lStatus;
    private final static Logger logger = LoggerFactory.getLogger();
    private final int maxLevelCounter = 5;

    public TrafficlightsPanel(PropertyFile propertyFile, LanguageFile languageFile)
    {
        super(propertyFile, languageFile);
        indicator = new Indicator();
        lLevelValue = new JLabel();
        lStatus = new JLabel();

        this.setLayout(new FlowLayout());
        this.add(indicator);
        this.add(lStatus);
        this.add(lLevelValue);
        lLevelValue.setFont(new Font("Default", Font.BOLD, 20));
        lStatus.setFont(new Font("Default", Font.BOLD, 20));

    }

    // Converts a 12-bit ADC value to volts on a 0..20 V scale
    private double getVoltage(int adcCounter)
    {
        // For example, 4095 gives exactly 20.0 and 2048 gives 40960/4095 ≈ 10.00; there is no
        // clamping, so counts above 4095 give more than 20 V.
        return (20.0 * adcCounter) / 4095;
    }

    private void setLevelValue(Page2Data page2Data)
    {

        // A zero counter clears the level text and returns before any page 3 data is read.
        if (page2Data.getCurrentCNT() == 0)
        {
            lLevelValue.setText("");
            return;
        }

        // The level as a fraction of 65535: 32768 gives about 0.5 and 65535 gives 1.0.
        double percentageLevel = (double) page2Data.getCurrentLevel() / 65535.0;

        if (page2Data.getPage3Data().getOutputSignalType() == OutputSignalType.ANALOG)
        {
            // Linear interpolation between the voltages of the min and max coefficients;
            // coefficients 0 and 4095 give 0 V and 20 V, so a fraction of 0.5 gives 10.00 V.
            double voltageValue = (getVoltage(page2Data.getPage3Data().getMaxVoltageKoef()) - getVoltage(page2Data.getPage3Data().getMinVoltageKoef())) * percentageLevel + getVoltage(page2Data.getPage3Data().getMinVoltageKoef());
            // The caption and unit come from the language file, with U out and V passed as
            // defaults; %.2f follows the default locale, so the decimal mark may be a comma.
            lLevelValue.setText(String.format("%s = %.2f%s", getLanguageFile().getProperty("4014", "U out"), voltageValue, getLanguageFile().getProperty("4016", "V")));
        }
        else
        {
            // The same interpolation on the raw frequency limits with no unit conversion; limits
            // 500 and 1500 at a fraction of 0.25 give 750.00.
            double frequencyValue = (page2Data.getPage3Data().getMaxFrequency() - page2Data.getPage3Data().getMinFrequency()) * percentageLevel + page2Data.getPage3Data().getMinFrequency();
            lLevelValue.setText(String.format("%s = %.2f%s", getLanguageFile().getProperty("4015", "F out"), frequencyValue, getLanguageFile().getProperty("4017", "Hz")));
        }

        lLevelValue.repaint();
    }

    public void setConnectedMode(BasicMessage msg)
    {
        // Other operation types change no text or colour but still reach the repaints below.
        if (msg.getOperationType() == OperationType.GET_PAGE_DATA)
        {

            // Any GET_PAGE_DATA message must be a BasicDataPageMessage or this cast throws
            // ClassCastException; pages without a case leave the circle and the text as they were.
            switch (((BasicDataPageMessage) msg).getPageNumber())
            {
                case PAGE_0:
                case PAGE_3:
                {
                    indicator.setColor(Color.YELLOW);
                    lStatus.setText(getLanguageFile().getProperty("1011", "###"));
                    break;
                }
                case PAGE_2:
                {
                    Page2DataMessage page2DataMessage = (Page2DataMessage) msg;
                    Page2Data page2Data = page2DataMessage.getPageData();
                    // The level is set before the colour, and both steps test the same counter, so
                    // a yellow circle here always comes with a cleared level text.
                    setLevelValue(page2Data);

                    if (page2Data.getCurrentCNT() == 0)
                    {
                        indicator.setColor(Color.YELLOW);
                        lStatus.setText(getLanguageFile().getProperty("1011", "###"));
                    }
                    else
                    {

                        indicator.setColor(Color.GREEN);
                        lStatus.setText(getLanguageFile().getProperty("1012", "###"));
                    }

                    break;
                }
            }

        }

        indicator.repaint();
        lStatus.repaint();
    }

    public void setConnectingMode()
    {
        // A fresh Page2Data is passed so that the level text is cleared if its counter reads zero.
        setLevelValue(new Page2Data());
        indicator.setColor(Color.RED);
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    public void setInitErrorMode()
    {
        setLevelValue(new Page2Data());
        indicator.setColor(new Color(206, 206, 206));
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    public void setCaptions()
    {
        indicator.setColor(new Color(206, 206, 206));
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    protected void setBootloaderMode()
    {
        indicator.setColor(new Color(206, 206, 206));
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    private class Indicator extends JPanel
    {

        private Graphics2D g2;
        private Color color = Color.RED;

        public Indicator()
        {
            super();

            this.setMinimumSize(new Dimension(32, 32));
            this.setPreferredSize(new Dimension(32, 32));
        }

        public void setColor(Color color)
        {
            this.color = color;
            this.repaint();
        }

        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            g2 = (Graphics2D) g;

            g2.setPaint(color);
            // A 30x30 fill with a black outline; drawOval covers one more pixel, so the circle
            // spans 31 pixels and fits inside the 32x32 size set in the constructor.
            g2.fillOval(0, 0, 30, 30);
            g2.setPaint(Color.BLACK);
            g2.drawOval(0, 0, 30, 30);

        }
    }
}
