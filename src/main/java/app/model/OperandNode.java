/*
 * Evaluates one leaf of a condition tree as a number, ignoring the argument: numeric literals are
 * parsed directly, and other names are resolved to a register whose value is returned as a Double
 * or Long depending on the register type.
 */
package app.model;

import app.error.LookupException;

public final class OperandNode extends BaseCondition implements Condition {

    String name;

    public OperandNode(String name) {
        this.name = name;
    }

    /**
     * Value of the leaf, looked up when evaluated: a number, a register
     * ($addr of the slave being evaluated, or $slave$addr), or an environment property by name.
     */
    @Override
    public Number scale(Number v) {
        char c = name.charAt(0);
        if (Character.isDigit(c) || c == '.') {
            // Only literals without '.', 'e' or 'E' become Long, so "12" gives 12L while "1e3"
            // gives 1000.0.
            if (name.indexOf('.') < 0 && name.indexOf('e') < 0 && name.indexOf('E') < 0) {
                return new Long(name);
            }
            return new Double(name);
        }
        Register reg;
        try {
            // For "$5$40", i is 2, so "5" is passed as the short and "40" as the int.
            int i = name.indexOf('$', 1);
            if (c != '$') {
                reg = EnvironmentList.findEnv(name);
            } else if (i < 0) {
                reg = SlaveData.findRegister(Integer.parseInt(name.substring(1)));
            } else {
                reg = SlaveData.getSlaveRegister(Integer.parseInt(name.substring(i + 1)),
                        Short.parseShort(name.substring(1, i)));
            }
        } catch (LookupException ex) {
            // Rethrown unchecked because scale declares no checked exception.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        // Any type not starting with "float" yields a Long.
        if (reg.getType().startsWith("float")) {
            return new Double(reg.getValue());
        }
        return new Long((long) reg.getValue());
    }

}
