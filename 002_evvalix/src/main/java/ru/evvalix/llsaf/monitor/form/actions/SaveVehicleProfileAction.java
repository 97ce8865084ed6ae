/*
 * Maps F2 to saving: doAction calls the main form's saveProfile, which does the work, and
 * BasicAction derives the title F2.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.event.KeyEvent;

import ru.evvalix.llsaf.monitor.form.MainForm;

/**
 * Действие Сохранить профиль автомобиля
 */
public class SaveVehicleProfileAction extends BasicAction {

    private MainForm mainForm;

    public SaveVehicleProfileAction(MainForm mForm) {
        super("Save", KeyEvent.VK_F2);
        mainForm = mForm;
    }

    @Override
    public void doAction() {
        mainForm.saveProfile();
    }
}
