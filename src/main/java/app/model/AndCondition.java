/*
 * Combines a first condition with an optional second one, supplied through setSecond, and reports
 * true only when every present condition evaluates true.
 */
package app.model;

public final class AndCondition extends BaseCondition implements Condition {

    public AndCondition(final ValueCondition first) {
        super(first, null);
    }

    @Override
    public final boolean evaluate() {
        boolean result = first.evaluate();
        if (second != null) {
            second.evaluate();
            if (result && second.evaluate()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
