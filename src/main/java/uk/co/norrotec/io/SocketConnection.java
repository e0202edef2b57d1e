package uk.co.norrotec.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import uk.co.norrotec.log.DebugLog;
import uk.co.norrotec.threading.EventThreadGuard;

/**
 * Manages a TCP socket connection
 * 
 */
public final class SocketConnection implements Connection {

	private final String host;
	private final int port;
	private final DebugLog debugLog;
	private volatile Socket socket;
	private InputStream input;
	private OutputStream output;
	private final Object lock = new Object();
	private String status = null;

	// Use socket after it has been opened by caller
	private SocketConnection(Socket socket, DebugLog debugLog) throws IOException {
		this.socket = socket;
		this.debugLog = null;
		if (!socket.isConnected())
			throw new IllegalArgumentException("Socket is not connected");
		if (socket.isClosed())
			throw new IllegalArgumentException("Socket is closed");
		this.host = socket.getInetAddress().getHostAddress();
		this.port = socket.getPort();
		try {
			// disable Nagle's algorithm
			socket.setTcpNoDelay(true);
			input = socket.getInputStream();
			output = socket.getOutputStream();
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	public SocketConnection(Socket socket) throws IOException {
		this(socket, null);
	}

	/**
	 * Write bytes to the socket
	 * 
	 * If the write fails, the socket is closed.
	 * 
	 * @param buffer
	 *            a buffer containing the bytes to written
	 * @param offset
	 *            offset of the bytes within the buffer
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 *             if the connection is closed or the bytes cannot be written
	 */
	@Override
	public final void writeBytes(byte[] buffer, int offset, int length)
			throws IOException {
		EventThreadGuard.assertNotEventThread();
		synchronized (lock) {
			if (socket == null) {
				throw new ClosedConnectionException("I100", "Connection closed");
			}
			try {
				output.write(buffer, offset, length);
			} catch (IOException e) {
				// first close the bad connection
				socket.close();
				socket = null;
				// rethrow exception for caller to deal with
				// (but patch the message first if necessary)
				String message = e.getMessage();
				if ("Connection reset".equals(message)) {
					throw new ClosedConnectionException("I100", "Connection closed");
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Read several bytes, up to the specified length.
	 * 
	 * @param buffer
	 *            the buffer into which the bytes should be stored
	 * @param offset
	 *            the offset within the buffer at which the bytes should be
	 *            stored
	 * @param length
	 *            the number of bytes to be read
	 * @param timeout
	 *            the maximum time to wait for the first byte
	 * @return the actual number of bytes read
	 * @throws IOException
	 *             if an I/O error occurs
	 * @throws InterruptedException
	 *             if the thread is interrupted
	 */
	@Override
	public final int readBytes(byte[] buffer, int offset, int length, int timeout)
			throws IOException, InterruptedException {
		EventThreadGuard.assertNotEventThread();
		if (length == 0)
			return 0;
		boolean firstReadOk = false;
		int totalReadCount = 0;

		// read first byte using a polling timeout
		// to allow Thread.interrupted() to be processed
		while (timeout > 0) {
			if (Thread.interrupted())
				throw new InterruptedException();
			synchronized (lock) {
				if (socket == null)
					throw new ClosedConnectionException("I100", "Connection closed");
				// set read timeout to 200 or timeout, whichever is smaller
				int actualTimeout = (timeout > 200) ? 200 : timeout;
				socket.setSoTimeout(actualTimeout);
				try {
					int value;
					if ((value = input.read()) < 0) {
						// end of file received - no more data will be received
						closeSocket();
						socket = null;
						throw new ClosedConnectionException("I100", "Connection closed");
					}
					totalReadCount++;
					// store the byte read
					buffer[offset] = (byte) value;
					offset++;
					length--;
					// all requested bytes have been read
					if (length == 0)
						return totalReadCount;
					firstReadOk = true;
					break;
				} catch (SocketTimeoutException e) {
					// reduce timeout countdown
					timeout -= actualTimeout;
				} catch (IOException e) {
					closeSocket();
					// rethrow exception for caller to deal with
					// (but patch the message first if necessary)
					String message = e.getMessage();
					if ("Connection reset".equals(message)) {
						throw new ClosedConnectionException("I100", "Connection closed");
					} else {
						throw e;
					}
				}
			}
			Thread.yield();
		}
		if (!firstReadOk)
			throw new ReadTimeoutException("I120", "Timed out");

		// read remaining bytes (if any) that are immediately available
		synchronized (lock) {
			if (socket == null)
				throw new ClosedConnectionException("I100", "Connection closed");

			// just use immediate timeout whilst getting the rest
			// in case available() lies
			socket.setSoTimeout(1);

			int availableCount;
			try {
				// we only want those that are immediately available
				if ((availableCount = input.available()) == 0)
					return totalReadCount;
				// the number remaining cant be more than originally requested
				if (availableCount > length)
					availableCount = length;
				int readCount;
				if ((readCount = input.read(buffer, offset, availableCount)) > 0)
					totalReadCount += readCount;
			} catch (IOException e) {
				// just throw away remaining bytes on error
			}
		}
		return totalReadCount;
	}

	/**
	 * Read bytes available from the socket
	 * 
	 * @return a byte array containing bytes read, or null if no bytes available
	 */
	@Override
	public final byte[] readAvailable() {
		EventThreadGuard.assertNotEventThread();
		synchronized (lock) {
			if (socket == null)
				return null;
			try {
				int availableCount = input.available();
				if (availableCount == 0)
					return null;
				byte[] result = new byte[availableCount];
				input.read(result, 0, availableCount);
				return result;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Close the socket
	 */
	private void closeSocket() {
		EventThreadGuard.assertNotEventThread();
		synchronized (lock) {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception ignored) {
				}
				socket = null;
				if (debugLog != null) {
					String message = "Closed connection to " + host + ':' + port;
				}
			}
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
