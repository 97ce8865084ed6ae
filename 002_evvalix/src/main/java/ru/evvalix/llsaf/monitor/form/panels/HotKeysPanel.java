/*
 * Shows six function-key hints in a two-row, three-column grid. The constructor only creates and
 * adds empty labels; setCaptions fills them with HTML text built from language-file entries, so
 * the hints stay blank until it runs. The connection-mode callbacks are empty because the hints do
 * not depend on device state.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.GridLayout;

import javax.swing.JLabel;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * 
 * Панель подсказок клавиатурных комбинаций. 
 */
public class HotKeysPanel extends BasicPanel {
	
	/**
	 * Six entries fill exactly the 2 x 3 grid set in the constructor, one cell per label.
	 */
	JLabel[] labels = new JLabel[6];
	
	public HotKeysPanel(PropertyFile propertyFile, LanguageFile languageFile) {
		super(propertyFile, languageFile);
		setLayout(new GridLayout(2, 3, 5, 3));
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new JLabel();
			add(labels[i]);
		}
	}
	
	@Override
	public void setConnectedMode(BasicMessage message) {}

	@Override
	public void setConnectingMode() {}

	@Override
	public void setInitErrorMode() {}

	@Override
	public void setCaptions() {
		labels[0].setText("<html><font text=\"#000000\"><b><u>F1</u>:</b> " + getLanguageFile().getProperty("0007", "###") + "</font>");
		labels[1].setText("<html><font text=\"#000000\"><b><u>F2</u>:</b> " + getLanguageFile().getProperty("0008", "###") + "</font>");
		// The F3 hint is drawn in grey, while the other labels use black.
		labels[2].setText("<html><font text=\"#7F7F7F\"><b><u>F3</u>:</b> " + getLanguageFile().getProperty("0009", "###") + "</font>");
		labels[3].setText("<html><font text=\"#000000\"><b><u>F4</u>:</b> " + getLanguageFile().getProperty("0010", "###") + "</font>");
		labels[4].setText("<html><font text=\"#000000\"><b><u>F5</u>:</b> " + getLanguageFile().getProperty("0011", "###") + "</font>");
		// Unlike the others, the F9 caption is fixed text and is not looked up in the language
		// file.
		labels[5].setText("<html><font text=\"#000000\"><b><u>F9</u>:</b> Печать" + "</font>");
	}

	@Override
	protected void setBootloaderMode() {
		
	}
}
