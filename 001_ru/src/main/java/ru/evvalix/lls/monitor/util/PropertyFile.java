/*
 * Loads key/value properties from either a bundled language resource or a settings file in the
 * working directory, and offers typed reads with defaults. Every setProperty writes the whole set
 * back to the settings file, whichever source was loaded.
 */
package ru.evvalix.lls.monitor.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class PropertyFile {

    private Properties properties = new Properties();
    private String propFileName;

    public PropertyFile(String langFileName) throws IOException {
        try {
            // A name containing "language" selects the classpath resource; any other name loads
            // the fixed settings file rather than the named one.
            if (langFileName.contains("language")) {
                properties.load(getClass().getResourceAsStream("/language/Siensor.loc"));
            } else {
                properties.load(new FileInputStream("siensor_d.settings"));
            }
        } catch (IOException e) {
            // If loading fails, creates an empty settings file in append mode so an existing file
            // is not truncated, and the instance starts with no properties.
            FileWriter newFile = new FileWriter("siensor_d.settings",
                    true);
            newFile.close();
        }
        propFileName = "siensor_d.settings";
    }

    public String getProperty(String property, String defaultValue) {
        String value = properties.getProperty(property);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * A missing or non-integer value returns defaultValue: "12" gives 12, while "12.5" gives the
     * default.
     */
    public int getProperty(String property, int defaultValue) {
        String value = properties.getProperty(property);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public double getProperty(String property, double defaultValue) {
        String value = properties.getProperty(property);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public void setProperty(String property, String value) {
        try {
            properties.setProperty(property, value);
            // Saves all properties, not just this one, with an empty header comment. Write errors
            // are ignored, leaving the change in memory only.
            properties.store(new FileOutputStream(propFileName), "");
        } catch (IOException ex) {
        }
    }

    public void setProperty(String property, int value) {
        try {
            properties.setProperty(property, Integer.toString(value));
            properties.store(new FileOutputStream(propFileName), "");
        } catch (IOException ex) {
        }
    }
}
