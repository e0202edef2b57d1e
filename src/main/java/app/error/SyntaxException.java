/*
 * Checked exception holding just a message string and no cause.
 */
package app.error;

public final class SyntaxException extends Exception {
    public SyntaxException(String s2) {
	super(s2);
    }
}
