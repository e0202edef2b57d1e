/*
 * Combines a first condition with an optional second one, supplied through setSecond, and reports
 * false only when every present condition evaluates false.
 */
package app.model;

public final class OrCondition extends BaseCondition implements Condition {

    public OrCondition(final AndCondition first) {
        super(first, null);
    }

    @Override
    public final boolean evaluate() {
        boolean result = first.evaluate();
        if (second != null) {
            second.evaluate();
            if (!result && !second.evaluate()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }
}
