/*
 * Shows the function-key hints F1 to F8 as eight labels in a grid of two rows and four columns,
 * filled row by row. The labels stay empty until setCaptions writes them. The connection-mode
 * methods do nothing, so status changes leave the hints unchanged.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.GridLayout;

import javax.swing.JLabel;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class HotKeysPanel extends BasicPanel {

    /**
     * Index k holds the hint for key F(k+1), filled by setCaptions.
     */
    JLabel[] labels = new JLabel[8];

    //создание панели
    public HotKeysPanel(PropertyFile propertyfile, LanguageFile languagefile) {
        super(propertyfile, languagefile);

        setLayout(new GridLayout(2, 4, 5, 3));
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new JLabel();
            add(labels[i]);
        }
    }

    @Override
    public void setConnectedMode(BasicMessage message) {
    }

    @Override
    public void setConnectingMode() {
    }

    @Override
    public void setInitErrorMode() {
    }

    @Override
    protected void setBootloaderMode() {
    }

    @Override
    public void setCaptions() {
        // Each label shows the key name in bold and underlined, followed by its translated
        // description from keys "0007" to "0014"; a key missing from the language file shows
        // "###".
        labels[0].setText("<html><b><u>F1</u>:</b> " + getLanguageFile().getProperty("0007", "###"));
        labels[1].setText("<html><b><u>F2</u>:</b> " + getLanguageFile().getProperty("0008", "###"));
        labels[2].setText("<html><b><u>F3</u>:</b> " + getLanguageFile().getProperty("0009", "###"));
        labels[3].setText("<html><b><u>F4</u>:</b> " + getLanguageFile().getProperty("0010", "###"));
        labels[4].setText("<html><b><u>F5</u>:</b> " + getLanguageFile().getProperty("0011", "###"));
        labels[5].setText("<html><b><u>F6</u>:</b> " + getLanguageFile().getProperty("0012", "###"));
        labels[6].setText("<html><b><u>F7</u>:</b> " + getLanguageFile().getProperty("0013", "###"));
        labels[7].setText("<html><b><u>F8</u>:</b> " + getLanguageFile().getProperty("0014", "###"));
    }


}
