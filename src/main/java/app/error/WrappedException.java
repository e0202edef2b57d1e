/*
 * Checked exception holding a message and, optionally, a Throwable kept as its cause.
 */
package app.error;

public final class WrappedException extends Exception {
    public WrappedException(String string) {
	super(string);
    }

    public WrappedException(String string, Throwable cause) {
	super(string, cause);
    }
}
