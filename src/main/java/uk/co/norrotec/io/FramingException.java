/*
 * HelpException with the help id fixed at I117, so callers supply only the message.
 */
package uk.co.norrotec.io;

public class FramingException extends HelpException {
	public FramingException(String message) {
		super("I117", message);
	}
}
