/*
 * Mutable holder for per-vehicle device settings and four sensor calibration tables, filled by
 * setters and read back by getters. The constructor gives every field a default and creates each
 * table empty. getSensorsCount derives the number of sensors from how many tables hold points, so
 * adding points to a table or clearing it changes that count.
 */
package ru.evvalix.lls.monitor.util;

/**
 *
 * Structure to store device common parameters.
 *
 */
public class CommonSystemParameters {

    private long vehicleId;
    private String regNumber;
    private int approximationBufferLength;
    private int fillThreshold;
    private int drainThreshold;
    private int dutyConsumption;
    private int roughFilterLength;
    private int fineFilterLength;
    private String stringCalibrationDate;
    private String manufactureId = "";
    private double rpmCoeff = 0.0;
    private double speedCoeff = 0.0;
    private String phone = "";
    /**
     * Has four slots, and the constructor fills each with an empty table so that getSensorsCount
     * can call getSize on every element.
     */
    private CalibrationTable[] calibrationTables = new CalibrationTable[4];

    public CommonSystemParameters() {
        vehicleId = 0;
        regNumber = "";
        // These defaults apply to each new instance, and the setters overwrite them without any
        // range checks.
        approximationBufferLength = 70;
        fillThreshold = 20;
        drainThreshold = 10;
        dutyConsumption = 0;
        roughFilterLength = 15;
        fineFilterLength = 10;
        // Stored and returned as text; nothing here parses or checks its format.
        stringCalibrationDate = "2009-01-01";
        for (int i = 0; i < calibrationTables.length; i++) {
            calibrationTables[i] = new CalibrationTable();
        }
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public int getApproximationBufferLength() {
        return approximationBufferLength;
    }

    public int getFillThreshold() {
        return fillThreshold;
    }

    public int getDrainThreshold() {
        return drainThreshold;
    }

    public int getDutyConsumption() {
        return dutyConsumption;
    }

    public int getRoughFilterLength() {
        return roughFilterLength;
    }

    public int getFineFilterLength() {
        return fineFilterLength;
    }

    public String getCalibrationDate() {
        return stringCalibrationDate;
    }

    /**
     * Returns the array itself, so a caller that adds points to a table or clears one changes this
     * object's state and its sensor count.
     */
    public CalibrationTable[] getCalibrationTables() {
        return calibrationTables;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setApproximationBufferLength(int approximationBufferLength) {
        this.approximationBufferLength = approximationBufferLength;
    }

    public void setFillThreshold(int fillThreshold) {
        this.fillThreshold = fillThreshold;
    }

    public void setDrainThreshold(int drainThreshold) {
        this.drainThreshold = drainThreshold;
    }

    public void setDutyConsumption(int dutyConsumption) {
        this.dutyConsumption = dutyConsumption;
    }

    public void setRoughFilterLength(int roughFilterLength) {
        this.roughFilterLength = roughFilterLength;
    }

    public void setFineFilterLength(int fineFilterLength) {
        this.fineFilterLength = fineFilterLength;
    }

    public void setCalibrationDate(String stringCalibrationDate) {
        this.stringCalibrationDate = stringCalibrationDate;
    }

    /**
     * Replaces the array wholesale. Every element must be non-null because getSensorsCount
     * dereferences each one, and the new array's length decides how many tables it scans.
     */
    public void setCalibrationTables(CalibrationTable[] calibrationTables) {
        this.calibrationTables = calibrationTables;
    }

    /**
     * Counts the tables holding at least one point, whatever their position. With tables of sizes
     * 3, 0, 5, 0 it returns 2.
     */
    public int getSensorsCount() {
        int n = 0;
        for (int i = 0; i < calibrationTables.length; i++) {
            if (calibrationTables[i].getSize() > 0) {
                n++;
            }
        }
        return n;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getRpmCoeff() {
        return rpmCoeff;
    }

    public void setRpmCoeff(double rpmCoeff) {
        this.rpmCoeff = rpmCoeff;
    }

    public double getSpeedCoeff() {
        return speedCoeff;
    }

    public void setSpeedCoeff(double speedCoeff) {
        this.speedCoeff = speedCoeff;
    }

    public void setManufactureId(String id) {
        manufactureId = id;
    }

    public String getManufactureId() {
        return manufactureId;
    }

}
