package app.model;

/**
 * A node of a parsed statement: a test, or a value computed from the value passed in.
 */
public interface Condition {

    boolean evaluate();

    Number scale(Number v);
}
