package uk.co.norrotec.io;

import java.io.InterruptedIOException;

/**
 * The requested I/O could not be completed within the specified time limit
 * 
 */
public final class ReadTimeoutException extends InterruptedIOException {

	public ReadTimeoutException(String id, String message) {
		super(message);
	}

}
