/*
 * IOException that pairs its message with an optional help identifier, which getHelpId returns.
 */
package uk.co.norrotec.io;

import java.io.IOException;

/**
 * An exception with an associated help ID
 * 
 */
public class HelpException extends IOException {

	private final String helpId;

	public HelpException(String id, String message) {
		super(message);
		helpId = id;
	}

	/**
	 * Leaves helpId null, so getHelpId returns null for exceptions built this way.
	 */
	public HelpException(String message) {
		super(message);
		this.helpId = null;
	}

	public String getHelpId() {
		return helpId;
	}

}
