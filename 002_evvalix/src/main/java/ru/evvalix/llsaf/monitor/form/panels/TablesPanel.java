/*
 * Gives BasicPanel its property and language files, and answers each mode change and caption
 * refresh without touching any component, since it adds none.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class TablesPanel extends BasicPanel
{


    public TablesPanel(PropertyFile propertyFile, LanguageFile languageFile)
    {
        super(propertyFile, languageFile);
    }

    public void setConnectedMode(BasicMessage msg)
    {
    }

    public void setConnectingMode()
    {

    }

    public void setInitErrorMode()
    {
        
    }

    public void setCaptions()
    {
      
    }

 

    protected void setBootloaderMode()
    {
        
    }

}
