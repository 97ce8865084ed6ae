package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Component;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * Контейнерная панель, которая используется для хранений в себе других панелей.
 */
public class ContainerPanel extends BasicPanel
{

    public ContainerPanel(PropertyFile props, LanguageFile languageFile)
    {
        super(props, languageFile);
    }

    /**
     * Переход панели и её компонентов в режим активной работы.
     * @param versMessage - версность прибора, значение этого объекта зависит от типа привязанного прибора
     */
    @Override
    public void setConnectedMode(BasicMessage versMessage)
    {
        for (Component component : getComponents())
        {
            if (component instanceof BasicPanel)
            {
                BasicPanel bp = (BasicPanel) component;
                bp.setConnectedMode(versMessage);
            }
        }
    }

    /**
     * Переход панели и её компонентов в режим ожидания прибора.
     */
    @Override
    public void setConnectingMode()
    {
        for (Component component : getComponents())
        {
            if (component instanceof BasicPanel)
            {
                BasicPanel bp = (BasicPanel) component;
                bp.setConnectingMode();
            }
        }
    }

    /**
     * Переход панели и её компонентов в режим бездействия.
     */
    @Override
    public void setInitErrorMode()
    {
        for (Component component : getComponents())
        {
            if (component instanceof BasicPanel)
            {
                BasicPanel bp = (BasicPanel) component;
                bp.setInitErrorMode();
            }
        }
    }

    /**
     * Переопределение метода попытки переключения язика
     */
    @Override
    public void setCaptions()
    {
        for (Component component : getComponents())
        {
            if (component instanceof BasicPanel)
            {
                BasicPanel bp = (BasicPanel) component;
                // This calls the overload that takes the container's language file, not the
                // no-argument setCaptions.
                bp.setCaptions(getLanguageFile());
            }
        }
    }

    /**
     * Переход панели и её компонентов в режим обновления
     */
    @Override
    protected void setBootloaderMode()
    {

        for (Component component : getComponents())
        {
            if (component instanceof BasicPanel)
            {
                BasicPanel bp = (BasicPanel) component;
                bp.setBootloaderMode();
            }
        }
    }
}
