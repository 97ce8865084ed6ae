/*
 * Keeps a list of code/value pairs and reorders them by ascending value on request. addValue only
 * appends and allows duplicates, so callers run sort before relying on order. The index accessors
 * read straight from the list, so an index outside 0..getSize()-1 throws
 * IndexOutOfBoundsException.
 */
package ru.evvalix.lls.monitor.util;

import java.util.ArrayList;

/**
 *
 * Implementation of sensors calibration table.
 *
 */
public class CalibrationTable {

    ArrayList<CalibrationTableItem> calibrationTable = new ArrayList<CalibrationTableItem>();

    /**
     * Bubble sort that swaps the code and value fields of neighbouring items instead of the items
     * themselves. The strict greater-than keeps equal values in insertion order. Example: values
     * 5,3,4 become 3,5,4 and then 3,4,5 in the first pass.
     */
    public void sort() {
        for (int i = 0; i < getSize(); i++) {
            // After pass i the largest i+1 values already sit at the end, so each pass stops one
            // pair earlier.
            for (int j = 0; j < getSize() - 1 - i; j++) {
                int value, code;
                value = getValue(j);
                if (value > getValue(j + 1)) {
                    code = getCode(j);
                    setValue(j, getValue(j + 1));
                    setCode(j, getCode(j + 1));
                    setValue(j + 1, value);
                    setCode(j + 1, code);
                }
            }
        }
    }

    public int getSize() {
        return calibrationTable.size();
    }

    public int getValue(int index) {
        return calibrationTable.get(index).getValue();
    }

    public int getCode(int index) {
        return calibrationTable.get(index).getCode();
    }

    private void setValue(int index, int value) {
        calibrationTable.get(index).setValue(value);
    }

    private void setCode(int index, int code) {
        calibrationTable.get(index).setCode(code);
    }

    public void addValue(int code, int value) {
        calibrationTable.add(new CalibrationTableItem(code, value));
    }

    public void clear() {
        calibrationTable.clear();
    }

    /**
     * Mutable so that sort can exchange field contents in place.
     */
    private class CalibrationTableItem {

        private int code;
        private int value;

        public CalibrationTableItem(int code, int value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }
}
