/*
 * Abstract Swing panel base that keeps a property file and a language file, sets a 5-pixel empty
 * border, and declares four display modes plus a caption refresh for subclasses to implement. Each
 * TS method queues its mode change on the AWT event dispatch thread, so other threads can call it;
 * it returns before the mode is actually applied.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public abstract class BasicPanel extends JPanel {

	private PropertyFile propertyFile;
	private LanguageFile languageFile;
	
	/**
	 * The property file is set only here, while the language file can later be replaced through
	 * setCaptions(LanguageFile).
	 */
	public BasicPanel(PropertyFile propertyFile, LanguageFile languageFile) {
		this.propertyFile = propertyFile;
		this.languageFile = languageFile;
		
		setBorder(new EmptyBorder(5,5,5,5));
	}

	//modes
	protected abstract void setConnectedMode(BasicMessage basicMessage);
	protected abstract void setConnectingMode();
	protected abstract void setInitErrorMode();
	protected abstract void setBootloaderMode();
	
	public abstract void setCaptions();
	
	/**
	 * The stored file must be replaced first, because the subclass setCaptions() reads its texts
	 * through getLanguageFile().
	 */
	public void setCaptions(LanguageFile languageFile) {
		setLanguageFile(languageFile);
		setCaptions();
	}
	
	protected PropertyFile getPropertyFile() {
		return propertyFile;
	}

	protected LanguageFile getLanguageFile() {
		return languageFile;
	}
	
	private void setLanguageFile(LanguageFile languageFile) {
		this.languageFile = languageFile;
	}
	
    //THREAD SAFE
	public void setConnectedModeTS(final BasicMessage basicMessage) {
		// Queued Runnables run one at a time on the event dispatch thread, in the order they were
		// posted, so successive mode changes are applied in call order.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				setConnectedMode(basicMessage);
			}
		});	
	}
	
	//THREAD SAFE
	public void setConnectingModeTS() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				setConnectingMode();
			}
		});	
	}
	
	//THREAD SAFE
	public void setInitErrorModeTS() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				setInitErrorMode();
			}
		});	
	}
	
	//THREAD SAFE
	public void setBootloaderModeTS() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				setBootloaderMode();
			}
		});	
	}	
}
