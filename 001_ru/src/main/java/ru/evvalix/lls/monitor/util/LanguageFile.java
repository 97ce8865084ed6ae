/*
 * Returns property strings re-decoded: the bytes of each value under charset1 are decoded under
 * charset2. Both names come from the same file, with defaults, and an unknown charset name leaves
 * the value as read.
 */
package ru.evvalix.lls.monitor.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LanguageFile extends PropertyFile {

    /**
     * Set after the super constructor has loaded the file; using super.getProperty keeps the
     * charset names themselves from being re-decoded.
     */
    public String charsetName1 = super.getProperty("charset1", "ISO-8859-1");
    public String charsetName2 = super.getProperty("charset2", "cp1251");

    public LanguageFile(String filename) throws IOException {
        super(filename);
    }

    public String getProperty(String propName, String defaultValue) {
        String value = super.getProperty(propName, defaultValue);
        try {
            return new String(value.getBytes(charsetName1), charsetName2);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
