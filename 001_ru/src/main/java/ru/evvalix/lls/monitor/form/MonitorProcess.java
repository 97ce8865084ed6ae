package ru.evvalix.lls.monitor.form;

/**
 *  This enum contains current process, which is processed in main monitor's thread
 */
public enum MonitorProcess {
    /**
     * Only one process is current at a time; the others are reached from monitoring.
     */
    MONITORING,
    START_CALIBRATION,
    SET_EMPTY,
    SET_FULL,
    UPDATING_FIRMWARE
}
