/*
 * Checked IOException subclass whose instances keep only the message text passed in.
 */
package uk.co.norrotec.io;

import java.io.IOException;

/**
 * A connection-related IO exception
 * 
 */
public final class ConnectionException extends IOException {

	public ConnectionException(String id, String message) {
		super(message);
	}

}
