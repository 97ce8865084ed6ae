/*
 * Row of five buttons whose enabled state follows the connection mode and whose texts come from
 * the language file. The constructor only creates and lays out the buttons, so they have no text
 * until setCaptions runs, and they do nothing until callers attach listeners through the
 * addListenerTo methods. Connected mode enables four buttons, connecting mode leaves only firmware
 * upload enabled, and init-error and bootloader modes disable those four. The About button is
 * never disabled by this class.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class ButtonsPanel extends BasicPanel {

	private JButton bLoadParameters;
	private JButton bSetParameters;
	private JButton bUploadFirmware;
	private JButton bAdjustment;
	private JButton bAbout;	
	
	public ButtonsPanel(PropertyFile propertyFile, LanguageFile languageFile) {
		super(propertyFile, languageFile);

		bLoadParameters = new JButton();
		bSetParameters = new JButton();
		bUploadFirmware = new JButton();
		bAdjustment = new JButton();
		bAbout = new JButton();
		
		// Zero rows lets rows grow as needed with five columns, so the five buttons fill one row
		// with 5-pixel gaps.
		setLayout(new GridLayout(0, 5, 5, 5));
		
		add(bLoadParameters);
		add(bSetParameters);
		add(bUploadFirmware);
		add(bAdjustment);
		add(bAbout);
	}
	
	//modes
	
	@Override
	public void setConnectedMode(BasicMessage basicMessage) {
		enableAll();
	}

	@Override
	public void setConnectingMode() {
		disableAll();
		// Everything is disabled first and then only firmware upload is re-enabled, so it is the
		// one action available while connecting.
		bUploadFirmware.setEnabled(true);
	}

	@Override
	public void setInitErrorMode() {
		disableAll();
	}
	
	@Override
	protected void setBootloaderMode() {
		disableAll();
	}	
	
	//disable or enable
	
	private void disableAll() {
		bLoadParameters.setEnabled(false);
		bSetParameters.setEnabled(false);
		bUploadFirmware.setEnabled(false);
		bAdjustment.setEnabled(false);
	}
	
	private void enableAll() {
		bLoadParameters.setEnabled(true);
		bSetParameters.setEnabled(true);
		bUploadFirmware.setEnabled(true);
		bAdjustment.setEnabled(true);
	}	
	
	//re-caption
	
	public void setCaptions() {
		// Each text is looked up by its key in the current language file, with "###" passed as the
		// default argument.
		bLoadParameters.setText(getLanguageFile().getProperty("0038", "###"));
		bSetParameters.setText(getLanguageFile().getProperty("0039", "###"));
		bUploadFirmware.setText(getLanguageFile().getProperty("0040", "###"));
		bAdjustment.setText(getLanguageFile().getProperty("0041", "###"));
		bAbout.setText(getLanguageFile().getProperty("1010", "###"));
	}
	
	//listeners
	
	public void addListenerToLoadParameters(ActionListener listener) {
		// Each call adds another listener rather than replacing one, so registering twice makes
		// both run on a single click.
		bLoadParameters.addActionListener(listener);
	}
	
	public void addListenerToSetParameters(ActionListener listener) {
		bSetParameters.addActionListener(listener);
	}
	
	public void addListenerToUploadFirmware(ActionListener listener) {
		bUploadFirmware.addActionListener(listener);
	}	

	public void addListenerToAdjustment(ActionListener listener) {
		bAdjustment.addActionListener(listener);
	}	
	
	public void addListenerToAbout(ActionListener listener) {
		bAbout.addActionListener(listener);
	}	
}
