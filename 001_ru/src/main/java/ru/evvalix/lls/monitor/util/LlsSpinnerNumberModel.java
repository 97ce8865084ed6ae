/*
 * Spinner model that keeps its own value and two pairs of bounds, and overrides the
 * SpinnerNumberModel accessors to use them. The constructor arguments become
 * minShowing/maxShowing, which setValue clamps to. minimum/maximum start at the full range of the
 * number type and only limit getNextValue and getPreviousValue. lastValue remembers the last
 * accepted number so that a null or non-numeric entry reverts to it.
 */
package ru.evvalix.lls.monitor.util;

import javax.swing.SpinnerNumberModel;

public class LlsSpinnerNumberModel extends SpinnerNumberModel {

    /**
     * Stepping limits for the arrows, separate from the clamping bounds; only setMinimum and
     * setMaximum change them after construction.
     */
    private java.lang.Comparable minimum;
    private java.lang.Comparable maximum;
    private Number stepSize;
    private Number value;
    /**
     * Clamping bounds fixed from the constructor arguments; null means unbounded on that side, as
     * in the no-argument constructor.
     */
    private java.lang.Comparable minShowing;
    private java.lang.Comparable maxShowing;
    private Number lastValue;

    public LlsSpinnerNumberModel(Long newValue, Long minimum, Long maximum,
            Long newStepSize) {
        // The superclass checks the same arguments; init repeats the check and copies them into
        // this class's fields, which the overridden getters read.
        super(new Long(newValue.longValue()), new Long(minimum.longValue()), new Long(maximum.longValue()),
                new Long(newStepSize.longValue()));
        init(new Long(newValue.longValue()), new Long(minimum.longValue()), new Long(maximum.longValue()),
                new Long(newStepSize.longValue()));

        // Stepping may cross the whole long range; the constructor bounds apply only through
        // setValue.
        this.minimum = Long.MIN_VALUE;
        this.maximum = Long.MAX_VALUE;
    }

    public LlsSpinnerNumberModel(int newValue, int minimum, int maximum,
            int newStepSize) {
        super(new Integer(newValue), new Integer(minimum), new Integer(maximum),
                new Integer(newStepSize));

        init(new Integer(newValue), new Integer(minimum), new Integer(maximum),
                new Integer(newStepSize));

        this.minimum = Integer.MIN_VALUE;
        this.maximum = Integer.MAX_VALUE;
    }

    public LlsSpinnerNumberModel(double newValue, double minimum, double maximum,
            double newStepSize) {
        super(new Double(newValue), new Double(minimum), new Double(maximum),
                new Double(newStepSize));

        init(new Double(newValue), new Double(minimum), new Double(maximum),
                new Double(newStepSize));

        this.minimum = -2.147483648E9;
        this.maximum = 2.147483647E9;
    }

    public LlsSpinnerNumberModel() {
        super(new Integer(0), null, null, new Integer(1));

        init(new Integer(0), null, null, new Integer(1));

        this.minimum = Integer.MIN_VALUE;
        this.maximum = Integer.MAX_VALUE;

    }

    /**
     * Throws IllegalArgumentException when value or stepSize is null, or when value lies outside
     * the given bounds. Example: value 15 with bounds 0..10 is rejected.
     */
    private void init(Number value, java.lang.Comparable minShowing, java.lang.Comparable maxShowing, Number stepSize) {

        if ((value == null) || (stepSize == null)) {
            throw new IllegalArgumentException(
                    "value and stepSize must be non-null");
        }
        if (((minShowing != null) && (minShowing.compareTo(value) > 0))
                || ((maxShowing != null) && (maxShowing.compareTo(value) < 0))) {
            throw new IllegalArgumentException(
                    "(minimum <= value <= maximum) is false");
        }

        this.value = value;
        this.minShowing = minShowing;
        this.maxShowing = maxShowing;
        this.stepSize = stepSize;
        lastValue = value;
    }

    public Number getNumber() {
        return value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Adds one step in direction dir (+1 or -1) using double or long arithmetic by the value's
     * type, then narrows the result back to that type. Returns null when the result leaves
     * minimum..maximum, which a spinner treats as the end of the sequence. Example: value 9, step
     * 2 and maximum 10 give 11, so the result is null.
     */
    private Number incrValue(int dir) {
        Number newValue;

        if ((value instanceof Float) || (value instanceof Double)) {
            double v = value.doubleValue() + (stepSize.doubleValue() * dir);

            if (value instanceof Double) {
                newValue = new Double(v);
            } else {
                newValue = new Float(v);
            }
        } else {
            long v = value.longValue() + (stepSize.longValue() * dir);

            if (value instanceof Long) {
                newValue = new Long(v);
            } else if (value instanceof Integer) {
                newValue = new Integer((int) v);
            } else if (value instanceof Short) {
                newValue = new Short((short) v);
            } else {
                newValue = new Byte((byte) v);
            }
        }
        if ((maximum != null) && (maximum.compareTo(newValue) < 0)) {
            return null;
        }

        if ((minimum != null) && (minimum.compareTo(newValue) > 0)) {
            return null;
        }
        return newValue;
    }

    /**
     * Fires a change event only when the limit really changes; the limit affects stepping, not the
     * clamping in setValue.
     */
    public void setMinimum(java.lang.Comparable minimum) {
        if (minimum == null) {
            if (this.minimum == null) {
                return;
            }
        } else if (minimum.equals(this.minimum)) {
            return;
        }
        this.minimum = minimum;
        fireStateChanged();
    }

    public java.lang.Comparable getMinimum() {
        return minimum;
    }

    public void setMaximum(java.lang.Comparable maximum) {
        if (maximum == null) {
            if (this.maximum == null) {
                return;
            }
        } else if (maximum.equals(this.maximum)) {
            return;
        }
        this.maximum = maximum;
        fireStateChanged();
    }

    public java.lang.Comparable getMaximum() {
        return maximum;
    }

    public Object getNextValue() {
        return incrValue(1);
    }

    public Object getPreviousValue() {
        return incrValue(-1);
    }

    /**
     * Null or non-numeric input restores lastValue. A number below minShowing or above maxShowing
     * is replaced by that bound, and any other number is stored only if it differs. Example with
     * bounds 0..10: setValue(15) stores 10, then setValue("x") restores 10. The value must be the
     * same Number type as the bounds, because it is passed to their compareTo.
     */
    public void setValue(Object value) {

        if ((value == null) || !(value instanceof Number)) {
            this.value = lastValue;
            fireStateChanged();
            return;
        }
        
        if (minShowing != null && minShowing.compareTo(value) == 1) {
            this.value = (Number) minShowing;
            lastValue = this.value;
            fireStateChanged();
            return;
        }
        
        if (maxShowing != null && maxShowing.compareTo(value) == -1) {
            this.value = (Number) maxShowing;
            lastValue = this.value;
            fireStateChanged();
            return;
        }
        if (!value.equals(this.value)) {
            this.value = (Number) value;
            lastValue = this.value;
            fireStateChanged();
        }
    }
}
