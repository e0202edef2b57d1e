package uk.co.norrotec.io;

import java.io.IOException;

public interface Connection {
	/**
	 * Write bytes
	 * 
	 * @param buffer the bytes to be written
	 * @param offset the offset of the bytes within the buffer
	 * @param length the number of bytes to be written
	 * @throws IOException if the bytes cannot be written
	 */
	public void writeBytes(byte[] buffer, int offset, int length)
			throws IOException;

	/**
	 * Read several bytes, up to the specified length.
	 * 
	 * @param buffer the buffer into which the bytes should be stored
	 * @param offset the offset within the buffer at which the bytes should be stored
	 * @param length the number of bytes to be read
	 * @param timeout the maximum time to wait
	 * @return the actual number of bytes read
	 * @throws IOException if an I/O error occurs
	 * @throws InterruptedException if the thread is interrupted
	 */
	public int readBytes(byte[] buffer, int offset, int length, int timeout)
			throws IOException, InterruptedException;

	/**
	 * Read bytes available from the port
	 * 
	 * @return a byte array containing bytes read, or null if no bytes available
	 */
	public byte[] readAvailable();
}
