/*
 * Draws a line chart of a two-column table model on a panel with fixed margins. Each paint first
 * scans the rows for the largest x and y and stores them in maxX and maxY. Only then does it call
 * getX and getY, which scale against those fields and the current panel size. It draws the axis
 * titles, the grid lines with value labels and the two axes, then joins the rows in row order with
 * a thick line coloured by sensor number.
 */
package ru.evvalix.llsaf.monitor.form.dialogs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import ru.evvalix.lls.monitor.util.LanguageFile;

/**
 * This class show result as 2D chart with different colors
 */
public class DiagramGrid extends JPanel {

	/**
	 * Largest value per axis, rebuilt on each paint. getX and getY divide by these, so they must
	 * be set before any value is mapped to pixels.
	 */
	private double maxX;
	private double maxY;
	/**
	 * Margin in pixels that getX and getY keep at the origin side of each axis.
	 */
	private final int offset = 20;
	/**
	 * Target spacing in pixels between grid lines; the line count is the axis length in pixels
	 * divided by this.
	 */
	private final int gridStep = 50; 
	private DefaultTableModel src;
	private int sensorNmb;
	private LanguageFile languageFile;
	
	public DiagramGrid(final DefaultTableModel src, final int sensorNmb, final LanguageFile languageFile) {
		this.languageFile = languageFile;
		this.setBackground(new Color(245, 245, 245));
		this.src = src;
		this.sensorNmb = sensorNmb;
		setPreferredSize(new Dimension(300, 300));
	}

	public void paintComponent(final Graphics g) {
		super.paintComponent(g);

		this.maxX = 0;
		this.maxY = 0;
		
		// Column 0 holds x and column 1 holds y, both as strings; a cell that is not a numeric
		// String throws out of paintComponent.
		for (int i = 0; i < src.getRowCount(); i++)
		{
			double x = Double.parseDouble((String)src.getValueAt(i, 0));
			double y = Double.parseDouble((String)src.getValueAt(i, 1));
			if (x > maxX) {
				maxX = x;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
		// With no rows, or no value above zero, the axis takes a fixed range, so the scale
		// divisors are never zero.
		if (maxX == 0)
		{
			maxX = 1000;
		}
		if (maxY == 0)
		{
			maxY = 4095;
		}
		
		
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setFont(new Font("Tahoma", Font.BOLD, 12));
		// Axis titles come from language keys 0090 and 0091, with ### passed as the default text.
		g2.drawString(languageFile.getProperty("0090",  "###"), getX(0) - 10, getY(maxY) - 10);
		g2.drawString(languageFile.getProperty("0091", "###"), getX(maxX) + 10, getY(0));

		g2.setFont(new Font("Tahoma", Font.PLAIN, 10));
		int step;
		// The pixel length of the Y axis divided by gridStep gives the number of grid lines. The
		// value range divided by that count gives the value step. At height 300 the axis spans 280
		// to 54, which is 226 px. That gives 4 lines, so with maxY 4095 the step is 1023.
		step = (int) ((getY(0) - getY(maxY)) / gridStep);
		step = (int) (maxY / step);
		for (int i = step; i <= maxY; i += step) {
			g2.setColor(new Color(200, 200, 200));
			g2.drawLine(getX(0), getY(i), getX(maxX), getY(i));
			g2.setColor(new Color(20, 20, 20));
			g2.drawString(Integer.toString(i), getX(0) - 20, getY(i) + 5);
			// The step is recomputed from inputs that have not changed, so it keeps its value; a
			// zero step ends the loop instead of looping forever.
			step = (int) ((getY(0) - getY(maxY)) / gridStep);
			step = (int) (maxY / step);
			if (step == 0) {
				break;
			}
		}

		// Same scheme for x, but the step stays fractional. At width 300 the axis spans 20 to 245,
		// which is 225 px and gives 4 lines, so maxX 1000 gives the labels 250.0, 500.0, 750.0 and
		// 1000.0.
		step = (int) ((getX(maxX) - getX(0)) / gridStep);
		double xStep = maxX / step;
		for (double i = xStep; i <= maxX; i += xStep) {
			g2.setColor(new Color(200, 200, 200));
			g2.drawLine(getX(i), getY(0), getX(i), getY(maxY));
			g2.setColor(new Color(20, 20, 20));
			g2.drawString(String.format("%.1f", i), getX(i) - 15, getY(0) + 12);
			step = (int) ((getX(maxX) - getX(0)) / gridStep);
			xStep = maxX / step;
			if (xStep == 0) {
				break;
			}
		}
		g2.setColor(new Color(20, 20, 20));
		// The origin label is drawn once here because both loops start one step above zero.
		g2.drawString("0.0", getX(0) - 15, getY(0) + 12);

		g2.setColor(new Color(0, 0, 0));
		g2.drawLine(getX(0), getY(0), getX(0), getY(maxY)); 
		g2.drawLine(getX(0), getY(0), getX(maxX), getY(0));
		switch(sensorNmb)
		{
		case 1:
			g2.setColor(new Color(34, 119, 222)); //blue
			break;
		case 2:
			g2.setColor(new Color(246, 27, 22)); //red
			break;
		case 3:
			g2.setColor(new Color(65, 225, 43)); //green
			break;
		case 4:
			g2.setColor(new Color(238, 164, 30)); //orange
			break;
		default:
			g2.setColor(new Color(0, 0, 0));
		}
		g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		
		// Minus one means there is no previous point, so the first row only sets the start; a row
		// with a negative coordinate is never joined to the next one either.
		double prevX = -1; 
		double prevY = -1;
		
		for (int i = 0; i < src.getRowCount(); i++)
		{
			double x = Double.parseDouble((String)src.getValueAt(i, 0));
			double y = Double.parseDouble((String)src.getValueAt(i, 1));
			
			if (prevY >= 0 && prevX >= 0)
			{
				g2.drawLine(getX(prevX), getY(prevY), getX(x), getY(y));
			}
			prevY = y;
			prevX = x;
		}
	}

	/**
	 * Maps a value to a pixel row, flipped so that larger values sit higher. At height 300, 0 maps
	 * to 280 and maxY maps to 54, so the gap at the top is wider than the 20 px at the bottom.
	 */
	private int getY(double val) {
		int res = (int) (getHeight() - (Math.pow(getHeight() - 2 * offset, 2) * val
				/ getHeight() / maxY + offset));
		return res;
	}

	/**
	 * Maps a value to a pixel column: at width 300, 0 maps to 20 and maxX maps to 245.
	 */
	private int getX(double val) {
		int res = (int) (Math.pow(getWidth() - 2 * offset, 2) * val / getWidth()
				/ maxX + offset);
		return res;
	}
}
