/*
 * Holds the two child conditions shared by the combining conditions. It supplies defaults that
 * evaluate true, scale to null and report a value of zero, plus a helper that classifies a Number
 * as integral or floating.
 */
package app.model;

public class BaseCondition implements Condition {

    /**
     * Package-visible so subclasses read them directly; both constructors leave second null, and
     * setSecond supplies it.
     */
    Condition first, second;

    public BaseCondition() {
        first = null;
        second = null;
    }

    public BaseCondition(final Condition first, final Condition second) {
        this.first = first;
        this.second = null;
    }

    @Override
    public boolean evaluate() {
        return true;
    }

    @Override
    public Number scale(final Number v) {
        return null;
    }

    public final void setSecond(Condition second) {
        this.second = second;
    }

    public double getValue() {
        return 0.0d;
    }

    /**
     * Byte, Short, Integer and Long map to "longtype", and Float and Double map to "doubletype";
     * any other Number, or null, throws IllegalArgumentException.
     */
    static String typeName(final Number v) {
        String type;
        if (v instanceof Byte ||
                v instanceof Short ||
                v instanceof Integer ||
                v instanceof Long) {
            type = "longtype";
        } else if (v instanceof Float || v instanceof Double) {
            type = "doubletype";
        } else {
            throw new IllegalArgumentException();
        }
        return type;
    }

}
