/*
 * Checked exception carrying a message and, optionally, any Throwable as its cause.
 */
package app.error;

public final class ValueFormatException extends Exception {
    public ValueFormatException(String s) {
	super(s);
    }

    public ValueFormatException(String s, Throwable throwable) {
	super(s, throwable);
    }
}
