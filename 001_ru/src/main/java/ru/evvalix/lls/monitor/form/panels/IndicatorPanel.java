/*
 * Shows live sensor readings: a vertical progress bar and a label for the level code, a label for
 * temperature, and one for the CNT input count. setConnectedMode switches on the message's
 * operation type. Sensor data fills the level and temperature, page 2 fills CNT, and page 3 sets
 * the bar's range from the device's minimum and maximum level. Each non-connected mode calls
 * resetValues, which greys the bar and zeroes all labels and the range.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page3Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page3DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class IndicatorPanel extends BasicPanel {

	private JProgressBar pbLevel;
	private JLabel lLevel;
	private JLabel lTemp;
	private JLabel lCNT;

	public IndicatorPanel(final PropertyFile propertyFile,
			final LanguageFile languageFile) {
		super(propertyFile, languageFile);

		pbLevel = new JProgressBar();
		lLevel = new JLabel("<html>&nbsp;<b>N</b> = ");
		lTemp = new JLabel("<html>&nbsp;<b>t</b> = ");
		lCNT = new JLabel("<html>&nbsp;<font text=\"#000000\"><b>CNT</b>=0</font>");

		setLayout(new BorderLayout());
		pbLevel.setOrientation(JProgressBar.VERTICAL);
		pbLevel.setPreferredSize(new Dimension(80, 200));
		pbLevel.setForeground(new Color(34, 119, 222));
		// Overwrites the texts set above, so the panel starts in the greyed, zeroed state.
		this.resetValues();

		final JPanel labels = new JPanel(new BorderLayout());
		labels.add(lCNT, BorderLayout.NORTH);
		labels.add(lLevel, BorderLayout.SOUTH);
		add(labels, BorderLayout.NORTH);
		add(pbLevel, BorderLayout.CENTER);
		add(lTemp, BorderLayout.SOUTH);
	}

	@Override
	public void setConnectedMode(final BasicMessage message) {
		switch (message.getOperationType()) {
		case GET_LLS_DATA:
			// White marks live data; resetValues puts the grey background back.
			pbLevel.setBackground(new Color(255, 255, 255));
			lLevel.setText("<html>&nbsp;<b>N</b> = "
					+ ((GetSensorDataMessage) message).getLevelCode());
			lTemp.setText("<html>&nbsp;<b>t</b> = "
					+ ((GetSensorDataMessage) message).getTempCode() + "&deg;C");
			// The bar's model clamps the value into its range, which stays 0 to 0 until a page 3
			// message arrives, so until then the bar stays empty whatever the level code.
			pbLevel.setValue(((GetSensorDataMessage) message).getLevelCode());
			break;

		case GET_PAGE_DATA:
			switch (((BasicDataPageMessage) message).getPageNumber()) {
			case PAGE_2:
				lCNT.setText("<html>&nbsp;<font text=\"#000000\"><b>CNT</b>="
						+ ((Page2DataMessage) message).getPageData()
								.getCnt_input() + "</font>");
				break;

			case PAGE_3:
				final Page3Data pData = ((Page3DataMessage) message).getPageData();
				// Resetting first also zeroes the N and t labels and greys the bar until the next
				// sensor data message.
				this.resetValues();
				this.pbLevel.setMaximum(pData.getMaxLevel());
				this.pbLevel.setMinimum(pData.getMinLevel());
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}


	private void resetValues() {
		pbLevel.setBackground(new Color(206, 206, 206));
		lLevel.setText("<html><body color=#929292>&nbsp;<b>N</b> = 0</body>");
		lTemp.setText("<html><body color=#929292>&nbsp;<b>t</b> = 0&deg;C</body>");
		lCNT.setText("<html>&nbsp;<font text=\"#000000\"><b>CNT</b>=0</font>");
		pbLevel.setValue(0);
		pbLevel.setMinimum(0);
		pbLevel.setMaximum(0);
	}

	@Override
	public void setConnectingMode() {
		this.resetValues();
	}

	@Override
	public void setInitErrorMode() {
		this.resetValues();
	}

	/**
	 * The labels use fixed symbols, so there is nothing to translate here.
	 */
	@Override
	public void setCaptions() {
	}

	@Override
	protected void setBootloaderMode() {
		this.resetValues();
	}
}
