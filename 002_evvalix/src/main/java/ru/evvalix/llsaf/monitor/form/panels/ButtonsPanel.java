package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * This is the panel for buttons 
 * 
 */
public class ButtonsPanel extends BasicPanel
{

	private JButton bLoadParameters = new JButton();

	private JButton bSetParameters = new JButton();

	private JButton bUploadFirmware = new JButton();

	private JButton bAdjustment = new JButton();

	private JButton bAbout = new JButton();

	private JButton bPrint = new JButton();

	/**
	 * Constructor.
	 * 
	 * @param propertyFile
	 *          Reference to the property file.
	 * @param languageFile
	 *          Reference to the language file.
	 */
	public ButtonsPanel(PropertyFile propertyFile, LanguageFile languageFile)
	{
		super(propertyFile, languageFile);
		// Zero rows with six columns lets the grid add rows as needed; the six buttons below fill
		// exactly one row, with 5-pixel gaps.
		setLayout(new GridLayout(0, 6, 5, 5));

		// Tooltips are set only here, from the language file passed in, so
		// setCaptions(LanguageFile) does not change them; the print button gets none. A missing
		// key shows "###".
		bLoadParameters.setToolTipText(languageFile.getProperty("TOOLTIP0006", "###"));
		bSetParameters.setToolTipText(languageFile.getProperty("TOOLTIP0007", "###"));
		bUploadFirmware.setToolTipText(languageFile.getProperty("TOOLTIP0008", "###"));
		bAdjustment.setToolTipText(languageFile.getProperty("TOOLTIP0009", "###"));
		bAbout.setToolTipText(languageFile.getProperty("TOOLTIP0010", "###"));

		// The order of these calls fixes the left-to-right order of the buttons in the grid.
		add(bLoadParameters);
		add(bSetParameters);
		add(bUploadFirmware);
		add(bAdjustment);
		add(bAbout);
		add(bPrint);
	}

	/**
	 * This method set the panel into a "connected" mode, e.g.
	 * all buttons, labels etc are enabled.
	 */
	public void setConnectedMode(BasicMessage basicMessage)
	{
		enableAll();
	}

	/**
	 * This method sets the panel into a "connecting" mode, e.g.
	 * all other buttons, labels etc are disabled, except "upload firmware".
	 */
	public void setConnectingMode()
	{
		disableAll();
		// This must come after disableAll(), which also disables the firmware button; in the other
		// order the upload button would end up disabled.
		bUploadFirmware.setEnabled(true);
	}

	/**
	 * This method sets the panel into a "connection error" mode, e.g.
	 * all buttons, labels etc are disabled.
	 */
	public void setInitErrorMode()
	{
		disableAll();
	}

	/**
	 * This method disables the parameter, firmware and adjustment buttons.
	 */
	private void disableAll()
	{
		// The About and Print buttons are never touched here, so they stay enabled in every mode.
		bLoadParameters.setEnabled(false);
		bSetParameters.setEnabled(false);
		bUploadFirmware.setEnabled(false);
		bAdjustment.setEnabled(false);
	}

	/**
	 * This method enables the parameter, firmware and adjustment buttons.
	 */
	private void enableAll()
	{
		// Only reverses disableAll(); About and Print are left as they are.
		bLoadParameters.setEnabled(true);
		bSetParameters.setEnabled(true);
		bUploadFirmware.setEnabled(true);
		bAdjustment.setEnabled(true);
	}

	/**
	 * This method sets captions for all elements of the panel by
	 * loading the text from the language property file.
	 */
	public void setCaptions()
	{
		// Every missing key falls back to "###", so a gap in the language file shows on the button
		// instead of failing. The constructor does not call this, so buttons have no text until
		// setCaptions runs.
		bLoadParameters.setText(getLanguageFile().getProperty("0038", "###"));
		bSetParameters.setText(getLanguageFile().getProperty("0039", "###"));
		bUploadFirmware.setText(getLanguageFile().getProperty("0040", "###"));
		bAdjustment.setText(getLanguageFile().getProperty("0041", "###"));
		bAbout.setText(getLanguageFile().getProperty("1010", "###"));
		bPrint.setText(getLanguageFile().getProperty("BUT0", "###"));
	}

	/**
	 * This method adds an action listener responsible for 
	 * loading parameters when the button is pressed. 
	 * 
	 * @param actionListener
	 */
	public void addListenerToLoadParameters(ActionListener actionListener)
	{
		// Every call adds one more listener, and they are never removed, so registering the same
		// one twice makes it run twice per click.
		bLoadParameters.addActionListener(actionListener);
	}

	/**
	 * This method adds an action listener responsible for 
	 * setting parameters when the button is pressed. 
	 * 
	 * @param actionListener
	 */
	public void addListenerToSetParameters(ActionListener actionListener)
	{
		bSetParameters.addActionListener(actionListener);
	}

	/**
	 * This method adds an action listener responsible for
	 * uploading new firmware when the button is pressed. 
	 * 
	 * @param actionListener
	 */
	public void addListenerToUploadFirmware(ActionListener actionListener)
	{
		bUploadFirmware.addActionListener(actionListener);
	}

	/**
	 * This method adds an action listener responsible for 
	 * the adjustment when the button is pressed. 
	 * 
	 * @param actionListener
	 */
	public void addListenerToAdjustment(ActionListener actionListener)
	{
		bAdjustment.addActionListener(actionListener);
	}

	/**
	 * This method adds an action listener responsible for opening the "About" dialog
	 * when the button is pressed. 
	 * 
	 * @param actionListener
	 */
	public void addListenerToAbout(ActionListener actionListener)
	{
		bAbout.addActionListener(actionListener);
	}

	/**
	 * This method adds an action listener responsible for 
	 * starting the printing procedure when the button is pressed. 
	 * 
	 * @param actionListener
	 */
	public void addListenerToPrint(ActionListener actionListener)
	{
		bPrint.addActionListener(actionListener);
	}

	/**
	 * This method sets the panel into an "bootloader" mode, e.g.
	 * the parameter, firmware and adjustment buttons are disabled.
	 */
	protected void setBootloaderMode()
	{
		// Unlike connecting mode, firmware upload stays disabled here as well.
		disableAll();
	}

}
