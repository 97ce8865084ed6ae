/*
 * Shows the last-changes stamp read from page 1 data, right-aligned inside a titled border whose
 * title comes from the language file. Connecting, init-error and bootloader modes put the "---"
 * placeholder back, and other messages leave the text as it is.
 */
package ru.evvalix.lls.monitor.form.panels;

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

	private TitledBorder titledBorder;
	private JLabel lLastChangesStamp;

	public LastChangesPanel(final PropertyFile propertyFile,
			final LanguageFile languageFile) {
		super(propertyFile, languageFile);

		setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		// "###" holds the title until setCaptions supplies the translated text.
		titledBorder = BorderFactory.createTitledBorder(new EmptyBorder(
				0, 4, 0, 3), "###");
		titledBorder.setTitleColor(new Color(0, 0, 0));
		setBorder(titledBorder);

		// "---" marks that no stamp is known; the mode methods restore it.
		lLastChangesStamp = new JLabel("---");
		add(lLastChangesStamp);
	}

	@Override
	protected void setConnectedMode(final BasicMessage message) {
		// Only page data carries the stamp, and page numbers other than 1 are ignored.
		if (message.getOperationType() == OperationType.GET_PAGE_DATA) {
			switch (((BasicDataPageMessage) message).getPageNumber()) {
			case PAGE_1:
				lLastChangesStamp.setText(((Page1DataMessage) message)
						.getPageData().getLastChangesStamp());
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
		titledBorder.setTitle(this.getLanguageFile().getProperty("0110", "###"));
		// The border is not a component, so changing its title does not repaint the panel by
		// itself.
		this.repaint();
	}
}
