/*
 * Acts as a container panel that forwards each connection-mode change and caption refresh to those
 * of its direct child components that are BasicPanels, and skips every other child. Panels nested
 * deeper are reached only through a child that passes the call on itself. For captions, it calls
 * each child's one-argument setCaptions with this panel's own language file.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.Component;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class ContainerPanel extends BasicPanel {

    public ContainerPanel(PropertyFile propertyFile, LanguageFile languageFile) {
        super(propertyFile, languageFile);
    }

    public void setConnectedMode(BasicMessage message) {
        for (Component component : this.getComponents()) {
            if (component instanceof BasicPanel) {
                ((BasicPanel) component).setConnectedMode(message);
            }
        }

    }

    public void setConnectingMode() {
        for (Component component : this.getComponents()) {
            if (component instanceof BasicPanel) {
                ((BasicPanel) component).setConnectingMode();
            }
        }
    }

    public void setInitErrorMode() {
        for (Component component : this.getComponents()) {
            if (component instanceof BasicPanel) {
                ((BasicPanel) component).setInitErrorMode();
            }
        }
    }

    public void setCaptions() {
        for (Component component : this.getComponents()) {
            if (component instanceof BasicPanel) {
                ((BasicPanel) component).setCaptions(getLanguageFile());
            }
        }
    }

    protected void setBootloaderMode() {
        for (Component component : this.getComponents()) {
            if (component instanceof BasicPanel) {
                ((BasicPanel) component).setBootloaderMode();
            }
        }
    }

}
