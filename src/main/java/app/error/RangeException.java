/*
 * Checked exception carrying a message, optionally with an Exception as cause.
 */
package app.error;

public final class RangeException extends Exception {
    public RangeException(String s2) {
	super(s2);
    }

    public RangeException(String string, Exception e) {
	super(string, e);
    }
}
