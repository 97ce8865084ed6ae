/*
 * Readiness lamp for sensor readings, made of a colored circle, a status caption and the latest
 * level code. In connected mode each sensor-data message updates a count of identical consecutive
 * level codes. The lamp stays yellow while codes change and turns green once one code has repeated
 * enough times. Connecting shows red, while the other modes show light gray, all with caption key
 * 1013.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class TrafficlightsPanel extends BasicPanel {

    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Repeats of an unchanged level code needed for green; levelCounter is capped here.
     */
    private final int maxLevelCounter = 5;
    private int levelCounter;
    private Indicator indicator = new Indicator();
    private JLabel lLevelValue;
    private JLabel lStatus;
    /**
     * Level code of the previous GET_LLS_DATA message, starting at 0, so a first reading of 0
     * already counts as a repeat.
     */
    private int lastLevelValue;

    public TrafficlightsPanel(PropertyFile pf, LanguageFile lf) {
        super(pf, lf);

        lLevelValue = new JLabel();
        lStatus = new JLabel();
        levelCounter = 0;
        lastLevelValue = 0;

        setLayout(new FlowLayout());

        add(indicator);
        add(lStatus);
        add(lLevelValue);

        lLevelValue.setFont(new Font("Default", Font.BOLD, 20));
        lStatus.setFont(new Font("Default", Font.BOLD, 20));
    }

    private void setLevelValue(int val) {
        lLevelValue.setText(" (N=" + val + ")");
    }

    @Override
    public void setConnectedMode(BasicMessage bm) {
        switch (bm.getOperationType()) {
            case GET_LLS_DATA:

                // The cast assumes a GET_LLS_DATA message is a GetSensorDataMessage, and any other
                // class throws ClassCastException.
                int levelCode = ((GetSensorDataMessage) bm).getLevelCode();

                setLevelValue(levelCode);

                // For readings 37 six times after another code, the counter goes 0,1,2,3,4,5 and
                // turns green on the sixth reading; any different code drops it to 0 and back to
                // yellow.
                if (levelCode == lastLevelValue)
                    levelCounter++;
                else {
                    levelCounter = 0;
                }

                lastLevelValue = levelCode;

                if (levelCounter >= maxLevelCounter) {
                    // Clamping holds the counter at 5 however long the code stays stable, so it
                    // cannot overflow.
                    levelCounter = maxLevelCounter;
                    indicator.setColor(Color.GREEN);
                    lStatus.setText(getLanguageFile().getProperty("1012", "###"));
                } else {
                    indicator.setColor(Color.YELLOW);
                    lStatus.setText(getLanguageFile().getProperty("1011", "###"));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void setConnectingMode() {
        setLevelValue(0);
        indicator.setColor(Color.RED);
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    @Override
    public void setInitErrorMode() {
        setLevelValue(0);
        indicator.setColor(new Color(206, 206, 206));
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    @Override
    public void setCaptions() {
        indicator.setColor(new Color(206, 206, 206));
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    @Override
    protected void setBootloaderMode() {
        indicator.setColor(new Color(206, 206, 206));
        lStatus.setText(getLanguageFile().getProperty("1013", "###"));
    }

    /**
     * setColor stores the color and schedules a repaint, and paintComponent fills a 30-pixel
     * circle with it and outlines it in black within the 32-pixel preferred size.
     */
    private class Indicator extends JPanel {

        private Graphics2D g2;
        private Color c = Color.RED;

        public Indicator() {
            setMinimumSize(new Dimension(32, 32));
            setPreferredSize(new Dimension(32, 32));
        }

        public void setColor(Color c) {
            this.c = c;
            repaint();
        }

        @Override
        public void paintComponent(Graphics gr) {
            super.paintComponent(gr);

            g2 = (Graphics2D) gr;

            g2.setPaint(c);

            g2.fillOval(0, 0, 30, 30);

            g2.setPaint(Color.BLACK);
            g2.drawOval(0, 0, 30, 30);
        }
    }
}
