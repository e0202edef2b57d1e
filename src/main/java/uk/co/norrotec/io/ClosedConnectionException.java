package uk.co.norrotec.io;

import java.io.EOFException;

/**
 * The connection has been closed
 * 
 */
public final class ClosedConnectionException extends EOFException {

	public ClosedConnectionException(String id, String message) {
		super(message);
	}

}
