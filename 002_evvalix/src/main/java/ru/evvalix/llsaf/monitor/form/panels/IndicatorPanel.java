/*
 * Displays a device level as a vertical progress bar, with a percentage below it and a CNT counter
 * above it. Only GET_PAGE_DATA messages for page 2 update these three widgets. Construction,
 * connecting, init-error and bootloader modes all call resetValues, which returns the widgets to
 * zero.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * 
 * Панель индикаторов.
 *
 */
@SuppressWarnings("serial")
public class IndicatorPanel extends BasicPanel {
	
	private JProgressBar pbLevel = new JProgressBar();
	private JLabel lCnt = new JLabel("<html>&nbsp;<font text=\"#000000\"><b>CNT</b>=0</font>");
	private JLabel lPercent = new JLabel("0%");
	
	public IndicatorPanel(PropertyFile propertyFile, LanguageFile languageFile) {
		super(propertyFile, languageFile);
		setLayout(new BorderLayout());
		pbLevel.setOrientation(SwingConstants.VERTICAL);
		pbLevel.setPreferredSize(new Dimension(80, 200));
		pbLevel.setForeground(new Color(34, 119, 222));
		lPercent.setFont(new Font("Default", Font.BOLD, 20));
		// Runs before the widgets are placed, so the bar already has its 0..0xFFFF range and the
		// labels show their zero text.
		resetValues();
		JPanel cntPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cntPanel.add(lCnt);
		add(cntPanel, BorderLayout.NORTH);
		add(pbLevel, BorderLayout.CENTER);
		JPanel percentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		percentPanel.add(lPercent);
		add(percentPanel, BorderLayout.SOUTH);
	}

	private double roundResult(double l, int dec) {
		l=l*dec;
		int i=(int) Math.round(l);
		return i/(double) dec;
	}
	
	@Override
	public void setConnectedMode(BasicMessage message) {
		// Other operation types and other pages leave the display unchanged; the cast below relies
		// on a page-2 data message being a Page2DataMessage.
		if (message.getOperationType() == OperationType.GET_PAGE_DATA) {
			BasicDataPageMessage bdpm = (BasicDataPageMessage)message;
			switch (bdpm.getPageNumber()) {
			case PAGE_2: 
				Page2Data pageData = ((Page2DataMessage) message).getPageData();
				int level = pageData.getCurrentLevel();
				pbLevel.setValue(level);
				// The level is scaled against 65535, the bar maximum: a level of 32768 gives
				// 3276800 / 65535.0 = 50.0008, shown as "50.00%". The int product level*100 stays
				// within int range for levels up to 65535.
				lPercent.setText(String.format("%.2f%%", (level*100/65535.0)));
				lCnt.setText("<html>&nbsp;<font text=\"#000000\"><b>CNT</b>=" + pageData.getCurrentCNT() + "</font>");
				break;
			default:
				break;
			}
		}
	}

	private void resetValues() {
		pbLevel.setBackground(new Color(206, 206, 206));
		lCnt.setText("<html>&nbsp;<font text=\"#000000\"><b>CNT</b>=0</font>");
		pbLevel.setValue(0);
		pbLevel.setMinimum(0);
		// The 0..0xFFFF range matches the 65535 divisor used for the percentage text, so a full
		// bar reads 100%.
		pbLevel.setMaximum(0xFFFF);
		lPercent.setText("0%");
	}
	
	@Override
	public void setConnectingMode() {
		resetValues();
	}

	@Override
	public void setInitErrorMode() {
		resetValues();
	}

	@Override
	public void setCaptions() {
		
	}

	@Override
	protected void setBootloaderMode() {
		resetValues();
	}
}
