package ru.evvalix.llsaf.monitor.form.panels;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 
 * Класс-фильтр для компонента JTextField.
 * Позволяет ограничивать количество вводимых символов в текстовое поле с заданным лимитом (limit),
 * а также приводить вводимые символы к верхнему регистру (uppercase).
 */
public class JTextFieldLimit extends PlainDocument {

	private int limit;
	private boolean toUppercase = false;
	
	JTextFieldLimit(int limit) {
		super();
		this.limit = limit;
	}

	JTextFieldLimit(int limit, boolean upper) {
		super();
		this.limit = limit;
		toUppercase = upper;
	}

	/**
	 * Inserts that would push the length past limit are dropped whole, not truncated: with limit 4
	 * and "AB" present, pasting "CDE" inserts nothing.
	 */
	public void insertString( int offset, String str, AttributeSet attr ) throws BadLocationException {
		if (str == null) return;
		if ((getLength() + str.length()) <= limit) {
			// Uppercasing happens after the length check; for characters whose uppercase form is
			// longer the stored text can exceed limit.
			if (toUppercase) str = str.toUpperCase();
		    super.insertString(offset, str, attr);
		}
	}
}
