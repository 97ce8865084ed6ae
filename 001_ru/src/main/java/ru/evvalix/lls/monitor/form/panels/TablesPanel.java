/*
 * Panel built on BasicPanel from the property and language files. Every mode and caption hook is
 * overridden with an empty body, and its constructor adds no components, so state changes leave it
 * as it is.
 */
package ru.evvalix.lls.monitor.form.panels;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class TablesPanel extends BasicPanel {

    public TablesPanel(PropertyFile pf, LanguageFile lf) {
        super(pf, lf);
    }

    @Override
    public void setConnectedMode(BasicMessage bm) {
    }

    @Override
    public void setConnectingMode() {
    }

    @Override
    public void setInitErrorMode() {
    }

    @Override
    public void setCaptions() {
    }

    @Override
    protected void setBootloaderMode() {
    }
}
