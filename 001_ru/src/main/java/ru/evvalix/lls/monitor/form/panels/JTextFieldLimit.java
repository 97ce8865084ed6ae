/*
 * Swing document for text fields that caps the total text length at limit and can upper-case each
 * insertion.
 */
package ru.evvalix.lls.monitor.form.panels;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldLimit extends PlainDocument {
	private int limit;
	private boolean toUppercase = false;

	JTextFieldLimit(final int limit) {
		super();
		this.limit = limit;
	}

	JTextFieldLimit(final int limit, final boolean upper) {
		super();
		this.limit = limit;
		toUppercase = upper;
	}

	@Override
	public void insertString(final int offset, final String str, final AttributeSet attr)
			throws BadLocationException {
		if (str == null) {
			return;
		}

		// All or nothing: with limit 5 and 3 characters present, a 3-character paste gives 6 and
		// is dropped entirely, not truncated.
		if ((this.getLength() + str.length()) <= limit) {
			String s = str;
			if (toUppercase) {
				s = str.toUpperCase();
			}

			super.insertString(offset, s, attr);
		}
	}
}
