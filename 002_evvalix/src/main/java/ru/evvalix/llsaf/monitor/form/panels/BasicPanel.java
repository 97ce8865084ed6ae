package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * This is the abstract ancestor of all panel classes with specific set of buttons, labels etc.
 * 
 */
public abstract class BasicPanel extends JPanel
{

	/**
	 * Reference to the local property file.
	 */
	private PropertyFile propertyFile = null;

	/**
	 * Reference to the local language properties file.
	 */
	private LanguageFile languageFile = null;

	/**
	 * Constructor.<br>
	 * 
	 * @param propertyFile
	 *          Reference to the property file.
	 * @param languageFile
	 *          Reference to the language file.
	 */
	public BasicPanel(PropertyFile propertyFile, LanguageFile languageFile)
	{
		// Both references are stored as given with no null check; a null language file fails only
		// later, when setCaptions() or a subclass reads it.
		this.propertyFile = propertyFile;
		this.languageFile = languageFile;
		// Set border
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * This method sets the particular panel into a connected mode, e.g.
	 * all buttons, labels etc are enabled.
	 * Each particular panel has to supply its own "setConnectedMode" method. 
	 */
	protected abstract void setConnectedMode(BasicMessage message);
	
	/**
	 * This method sets the particular panel into a connecting mode, e.g.
	 * all buttons, labels etc are disabled.
	 * Each particular panel has to supply its own "setConnectingMode" method. 
	 */
	protected abstract void setConnectingMode();
	
	/**
	 * This method sets the particular panel into an "error connection" mode, e.g.
	 * all buttons, labels etc are disabled.
	 * Each particular panel has to supply its own "setInitErrorMode" method. 
	 */
	protected abstract void setInitErrorMode();
	
	/**
	 * This method sets the particular panel into an "bootloader" mode, e.g.
	 * all buttons, labels etc are disabled except a couple of firmware related ones.
	 * Each particular panel has to supply its own "setBootloaderMode" method. 
	 */
	protected abstract void setBootloaderMode();
	
	/**
	 * This method has to set captions for all elements of the panel by
	 * loading the text from the language property file.
	 * Each particular panel has to supply his own "setCaptions" method. 
	 */
	public abstract void setCaptions();
	
	/**
	 * This method provides a new reference to the language file that the panel
	 * has to use for setting its captions.
	 * @param languageFile
	 */
	public void setCaptions(LanguageFile languageFile)
	{
		// The language file must be replaced before the captions are rebuilt, since setCaptions()
		// reads it through getLanguageFile(); swapping the two calls would redraw with the old
		// language.
		this.setLanguageFile(languageFile);
		this.setCaptions();
	}

	/**
	 * Returns the reference to the local property file.
	 * @return PropertyFile
	 * 		Reference to the local property file.
	 */
	protected PropertyFile getPropertyFile()
	{
		return propertyFile;
	}
	
	/**
	 * Returns the reference to the local language properties file.
	 * @return LanguageFile
	 * 		Reference to the local language properties file.
	 */
	protected LanguageFile getLanguageFile()
	{
		return languageFile;
	}
	
	/**
	 * Sets a new reference to the language file.
	 * @param languageFile
	 */
	private void setLanguageFile(LanguageFile languageFile)
	{
		this.languageFile = languageFile;
	}

	/**
	 * Sets the panel into a connected mode, e.g.
	 * all buttons, labels etc are enabled.
	 */
	public void setConnectedModeTS(final BasicMessage message)
	{
		// Queues the switch on the AWT event thread so it may be called from any thread, such as
		// an I/O thread; the caller returns before the panel has changed, and the message is read
		// later on that thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				setConnectedMode(message);
			}
		});
	}
	
	/**
	 * Sets the panel into a connecting mode, e.g.
	 * all buttons, labels etc are disabled.
	 */
	public void setConnectingModeTS()
	{
		// Like setConnectedModeTS, this only queues the change; calls from one thread run in the
		// order they were made.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				setConnectingMode();
			}
		});
	}

	/**
	 * Sets the panel into an "error connection" mode, e.g.
	 * all buttons, labels etc are disabled.
	 */
	public void setInitErrorModeTS()
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				setInitErrorMode();
			}
		});
	}

	/**
	 * Sets the panel into an "bootloader" mode, e.g.
	 * all buttons, labels etc are disabled except a couple of firmware related ones.
	 */
	public void setBootloaderModeTS()
	{
		// The bootloader switch is queued on the event thread the same way, so it takes effect
		// after any switch queued before it.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				setBootloaderMode();
			}
		});
	}
}
