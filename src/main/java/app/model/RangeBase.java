package app.model;

public class RangeBase extends BaseCondition implements Condition {

    boolean useFirstRule;
    double firstValue, firstLimit, secondValue, secondLimit;
}
