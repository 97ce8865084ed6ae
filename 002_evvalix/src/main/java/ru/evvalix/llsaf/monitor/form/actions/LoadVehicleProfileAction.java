package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;

/**
 * Действие Загрузить профиль автомобиля
 */
public class LoadVehicleProfileAction extends BasicAction {

    /**
     * Both arguments are ignored; bound to F3.
     */
    public LoadVehicleProfileAction(VehicleTabbedPane vTP, MainForm mForm) {
        super("Load", KeyEvent.VK_F3);
    }

    @Override
    public void doAction() {
    }
}
