/*
 * HelpException with the help id fixed at I116, so callers supply only the message.
 */
package uk.co.norrotec.io;

public class ParityException extends HelpException {
	public ParityException(String message) {
		super("I116", message);
	}
}
