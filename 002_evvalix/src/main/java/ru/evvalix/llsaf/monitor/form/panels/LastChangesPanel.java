/*
 * Shows the device's last-changes stamp, right-aligned under a titled border. Each page-1 data
 * message replaces the stamp, and connecting, init-error and bootloader modes reset it to "---".
 * The border title stays "###" until setCaptions loads it from the language file.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page1DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class LastChangesPanel extends BasicPanel {
	
	private JLabel lLastChangesStamp;
	private TitledBorder titledBorder;
	
	public LastChangesPanel(PropertyFile propertyFile, LanguageFile languageFile) {
		super(propertyFile, languageFile);
		setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		// The EmptyBorder only adds padding, so the title appears without a drawn frame around it.
		titledBorder = BorderFactory.createTitledBorder(new EmptyBorder(0,4,0,3), "###");
		titledBorder.setTitleColor(new Color(0,0,0));
		setBorder(titledBorder);
		add(lLastChangesStamp = new JLabel("---"));
	}

	@Override
	protected void setConnectedMode(BasicMessage message) {
		// Only page-1 data messages carry the stamp; the cast relies on that pairing, and other
		// pages are ignored.
		if (message.getOperationType() == OperationType.GET_PAGE_DATA) {
			BasicDataPageMessage bdpm = (BasicDataPageMessage)message;
			switch (bdpm.getPageNumber()) {
			case PAGE_1: 
				lLastChangesStamp.setText(((Page1DataMessage)bdpm).getPageData().getLastChangesStamp());
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected void setConnectingMode() {
		lLastChangesStamp.setText("---");
	}

	@Override
	protected void setInitErrorMode() {
		lLastChangesStamp.setText("---");
	}

	@Override
	protected void setBootloaderMode() {
		lLastChangesStamp.setText("---");
	}
	
	@Override
	public void setCaptions() {
		titledBorder.setTitle(getLanguageFile().getProperty("0110", "###"));
		// Changing the border title does not redraw the panel, so repaint is needed to make the
		// new caption visible.
		repaint();
	}
}
