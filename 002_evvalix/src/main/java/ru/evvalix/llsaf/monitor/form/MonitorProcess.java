/*
 * Names five states of the monitor's work as plain enum constants with no fields.
 */
package ru.evvalix.llsaf.monitor.form;

/**
 * Состояние работы монитора
 */
public enum MonitorProcess {
    MONITORING, START_CALIBRATION, SET_EMPTY, SET_FULL, UPDATING_FIRMWARE
}
