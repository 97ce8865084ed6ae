/*
 * Draws one sensor's table as a line chart, with the x value read from column 0 as a double and y
 * from column 1 as an integer, both stored as Strings. On every repaint it scans the rows for the
 * largest x and y. These maxima set the scale used by getX and getY to map data values to pixels
 * for the axes, the grid, the labels and the polyline. The line colour is chosen by sensor number.
 */
package ru.evvalix.lls.monitor.form.dialogs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import ru.evvalix.lls.monitor.util.LanguageFile;

public class DiagramGrid extends JPanel {

    /**
     * Recomputed at the start of each paint; getX and getY divide by them, so they must be set
     * before any mapping.
     */
    private double maxX, maxY;
    private final int offset = 20;
    private final int gridStep = 50;
    private DefaultTableModel src;
    private int sensorNmb;
    private LanguageFile languageFile;

    public DiagramGrid(DefaultTableModel src, int sensorNmb, LanguageFile languageFile) {
        this.languageFile = languageFile;
        this.setBackground(new java.awt.Color(245, 245, 245));
        this.src = src;
        this.sensorNmb = sensorNmb;
        this.setPreferredSize(new Dimension(300, 300));
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Search max value.

        maxX = maxY = 0;
        // Starts from 0, so negative values never raise the maxima and the result is at least 0.
        for (int rowIdx = 0; rowIdx < src.getRowCount(); rowIdx++) {
            double x = Double.parseDouble((String) src.getValueAt(rowIdx, 0));
            int y = Integer.parseInt((String) src.getValueAt(rowIdx, 1));
            if (x > maxX) {
                maxX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
        }

        // With no rows, or none above zero, fixed ranges keep getX and getY from dividing by zero.
        if (maxX == 0) {
            maxX = 1000;
        }
        if (maxY == 0) {
            maxY = 4095;
        }

        Graphics2D g2d = (Graphics2D) g;

        g2d.setFont(new Font("Serif", Font.BOLD, 24));
        String title = languageFile.getProperty("0089", "###") + " #" + sensorNmb;
        // Placed 120 px left of the right edge, regardless of how long the text is.
        g2d.drawString(title, getWidth() - 120, 30);

        // Draw axis captions.

        g2d.setFont(new Font("Tahoma", Font.BOLD, 12));
        g2d.drawString(languageFile.getProperty("0090", "###"), getX(0) - 10, getY(maxY) - 10);
        g2d.drawString(languageFile.getProperty("0091", "###"), getX(maxX) + 10, getY(0));

        // Draw grid.

        g2d.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // Number of grid bands, about one per 50 px. At 300 px height, getY(0)=280 and
        // getY(4095)=54, so (280-54)/50 = 4, and with maxY 4095 the lines fall at 1023, 2046, 3069
        // and 4092.
        int gridStepY = (getY(0) - getY(maxY)) / gridStep;

        for (int yIdx = (int) (maxY / gridStepY); yIdx <= maxY; yIdx += (int) (maxY / gridStepY)) {
            g2d.setColor(new Color(200, 200, 200));
            g2d.drawLine(getX(0), getY(yIdx), getX(maxX), getY(yIdx));
            g2d.setColor(new Color(20, 20, 20));
            g2d.drawString(Integer.toString(yIdx), getX(0) - 20, getY(yIdx) + 5);

            // Once maxY is below gridStepY the integer step is 0; this stops the loop after one
            // line at 0 instead of spinning forever.
            if ((int) (maxY / gridStepY) == 0) {
                break;
            }
        }

        int gridStepX = (getX(maxX) - getX(0)) / gridStep;

        // Same idea with a fractional step: at 300 px width and maxX 1000, (245-20)/50 = 4, giving
        // lines at 250.0, 500.0, 750.0 and 1000.0.
        for (double xIdx = maxX / gridStepX; xIdx <= maxX; xIdx += maxX / gridStepX) {
            g2d.setColor(new Color(200, 200, 200));
            g2d.drawLine(getX(xIdx), getY(0), getX(xIdx), getY(maxY));
            g2d.setColor(new Color(20, 20, 20));
            g2d.drawString(String.format("%.1f", xIdx), getX(xIdx) - 15, getY(0) + 12);

            if (maxX / gridStepX == 0) {
                break;
            }
        }

        g2d.setColor(new Color(20, 20, 20));
        g2d.drawString("0.0", getX(0) - 15, getY(0) + 12);

        g2d.setColor(new Color(0, 0, 0));
        g2d.drawLine(getX(0), getY(0), getX(0), getY(maxY));
        g2d.drawLine(getX(0), getY(0), getX(maxX), getY(0));

        // Sensors 1 to 4 each get their own colour; any other number is drawn in black.
        switch (sensorNmb) {
            case 1:
                g2d.setColor(new Color(0x22, 0x77, 0xde));
                break;
            case 2:
                g2d.setColor(new Color(0xf6, 0x1b, 0x16));
                break;
            case 3:
                g2d.setColor(new Color(0x41, 0xe1, 0x2b));
                break;
            case 4:
                g2d.setColor(new Color(0xee, 0xa4, 0x1e));
                break;
            default:
                g2d.setColor(new Color(0, 0, 0));
        }

        g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));

        // -1 marks that there is no previous point yet, so the first row only seeds x1 and y1.
        int y1 = -1;
        double x1 = -1;

        for (int rowIdx = 0; rowIdx < src.getRowCount(); rowIdx++) {
            double x2 = Double.parseDouble((String) src.getValueAt(rowIdx, 0));
            int y2 = Integer.parseInt((String) src.getValueAt(rowIdx, 1));

            // The segment into the current row is skipped when the previous point has a negative x
            // or y.
            if (y1 >= 0 && x1 >= 0) {
                g2d.drawLine(getX(x1), getY(y1), getX(x2), getY(y2));
            }

            y1 = y2;
            x1 = x2;
        }
    }

    /**
     * Squares the usable height and divides it by the full height. With height 300 and offset 20,
     * y=maxY gives 300-(67600/300+20)=54 and y=0 gives 280.
     */
    private int getY(double y) {
        return (int) (getHeight() - (Math.pow(getHeight() - 2 * offset, 2) * y / (double) getHeight() / maxY + offset));
    }

    /**
     * Uses the same scaling as getY: with width 300, x=maxX lands at 67600/300+20 = 245, short of
     * the right margin at 280.
     */
    private int getX(double x) {
        return (int) (Math.pow(getWidth() - 2 * offset, 2) * x / (double) getWidth() / maxX + offset);
    }
}
