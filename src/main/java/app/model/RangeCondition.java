/*
 * After RangeBase.evaluate runs, checks whether the chosen value reaches its limit; an equal value
 * counts.
 */
package app.model;

public final class RangeCondition extends RangeBase {

    @Override
    public final boolean evaluate() {
        super.evaluate();
        if (useFirstRule) {
            return firstValue >= firstLimit;
        } else {
            return secondValue >= secondLimit;
        }
    }

}
