/*
 * HelpException with the help id fixed at I118, so callers supply only the message.
 */
package uk.co.norrotec.io;

public class OverrunException extends HelpException {
	public OverrunException(String message) {
		super("I118", message);
	}
}
