package uk.co.norrotec.io;

import java.io.IOException;
import uk.co.norrotec.log.DebugLog;

/**
 * Serial port connection using a native library.
 */
public class SerialConnection implements Connection {

	private final String portName;
	private final DebugLog debugLog;
	private volatile int handle;
	private final Object lock = new Object();
	private String status = null;

	private native int open(String portName) throws IOException;

	private native void close(int handle);

	private native int read(int handle, byte[] buffer, int offset,
			int length) throws IOException;

	private native void write(int handle, byte[] buffer, int offset,
			int length) throws IOException;

	private native void setTimeout(int handle, int timeout)
			throws IOException;

	private native void setSpeed(int handle, int speed) throws IOException;

	private native void setEightDataBits(int handle, boolean eight)
			throws IOException;

	private native void setTwoStopBits(int handle, boolean two)
			throws IOException;

	private native void setParityEnable(int handle, boolean enable)
			throws IOException;

	private native void setOddParity(int handle, boolean odd)
			throws IOException;

	// mode: 0 low, 1 high, 2 flow control, 3 RS-485
	private native void setRtsControl(int handle, int mode);

	// throws UnsatisfiedLinkError if the native library is not loaded
	private static native void checkLoaded();

	public static native void setAttributes(String portName, int clear,
			int set);

	private static final int BUFFER_SIZE = 10000;

	private SerialConnection(String portName, DebugLog debugLog) {
		this.portName = portName;
		this.debugLog = null;
		this.handle = -1;
	}

	public SerialConnection(String portName) {
		this(portName, null);
	}

	/**
	 * Open the serial port
	 * 
	 * If the port is already open, close and reopen it.
	 */
	public final void reopen() throws IOException {
		synchronized (lock) {
			if (handle >= 0) {
				close(handle);
				handle = -1;
			}
			try {
				handle = open(portName);
			} catch (IOException e) {
				ConnectionException ce = new ConnectionException("I102",
						"Can't open serial port " + portName);
				ce.initCause(e);
				throw rethrowUnchecked(ce);
			}
		}
		if (debugLog != null) {
			String message = "Opened serial connection " + portName;
		}
	}

	/**
	 * Set the serial line parameters
	 * 
	 * @param speed
	 *            the port speed in baud
	 * @param dataBits
	 *            the number of data bits
	 * @param stopBits
	 *            the number of stop bits
	 * @param parity
	 *            one of "none" "odd" "even"
	 */
	public final void configure(int speed, int dataBits, int stopBits,
			String parity) throws IOException {
		synchronized (lock) {
			if (handle < 0)
				return;
			try {
				setSpeed(handle, speed);
			} catch (IOException e) {
				ConnectionException ce = new ConnectionException("I103",
						"Can't set serial speed");
				ce.initCause(e);
				throw rethrowUnchecked(ce);
			}
			try {
				setEightDataBits(handle, (dataBits == 8));
			} catch (IOException e) {
				ConnectionException ce = new ConnectionException("I104",
						"Can't set serial data bits");
				ce.initCause(e);
				throw rethrowUnchecked(ce);
			}
			try {
				setTwoStopBits(handle, (stopBits == 2));
			} catch (IOException e) {
				ConnectionException ce = new ConnectionException("I105",
						"Can't set serial stop bits");
				ce.initCause(e);
				throw rethrowUnchecked(ce);
			}
			try {
				setParityEnable(handle, !parity.equals("none"));
				setOddParity(handle, parity.equals("odd"));
			} catch (IOException e) {
				ConnectionException ce = new ConnectionException("I106",
						"Can't set serial parity");
				ce.initCause(e);
				throw rethrowUnchecked(ce);
			}
		}
	}

	/**
	 * Set the value of the RTS line
	 * 
	 * @param mode
	 *            one of "low", "high", "flow", "rs485"
	 */
	public final void setRtsMode(String mode) throws IOException {
		// failures are ignored unless flow control or RS-485 mode was requested
		synchronized (lock) {
			if (handle < 0)
				return;
			try {
				if (mode.equals("low")) {
					setRtsControl(handle, 0);
				} else if (mode.equals("high")) {
					setRtsControl(handle, 1);
				} else if (mode.equals("flow")) {
					setRtsControl(handle, 2);
				} else if (mode.equals("rs485")) {
					setRtsControl(handle, 3);
				}
			} catch (Exception e) {
				if (mode.equals("flow") || mode.equals("rs485")) {
					ConnectionException ce = new ConnectionException("I107",
							"Can't set serial RTS control");
					ce.initCause(e);
					throw rethrowUnchecked(ce);
				}
			}
		}
	}

	/**
	 * Write bytes to the serial port
	 * 
	 * If the write fails, the port is closed.
	 * 
	 * @param buffer
	 *            a buffer containing the bytes to written
	 * @param offset
	 *            offset of the bytes within the buffer
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 *             if the port is closed or the bytes cannot be written
	 */
	@Override
	public final void writeBytes(byte[] buffer, int offset, int length)
			throws IOException {
		synchronized (lock) {
			if (handle < 0)
				throw new ClosedConnectionException("I100", "Connection closed");
			try {
				write(handle, buffer, offset, length);
			} catch (IOException e) {
				// first close the bad connection
				close(handle);
				handle = -1;
				// rethrow exception for caller to deal with
				throw e;
			}
		}
	}

	/**
	 * Read a specified number of bytes from the serial port
	 * 
	 * @param buffer
	 *            the buffer into which the bytes should be stored
	 * @param offset
	 *            the offset within the buffer at which the bytes should be
	 *            stored
	 * @param length
	 *            the number of bytes to be read
	 * @param timeout
	 *            the maximum time to wait
	 * @return the actual number of bytes read
	 * @throws ClosedConnectionException
	 *             if the port is closed
	 * @throws ReadTimeoutException
	 *             if no bytes were read within the timeout
	 */
	@Override
	public final int readBytes(byte[] buffer, int offset, int length,
			int timeout) throws ClosedConnectionException,
			ReadTimeoutException {
		if (length == 0)
			return 0;
		synchronized (lock) {
			if (handle < 0)
				throw new ClosedConnectionException("I100", "Connection closed");
			try {
				setTimeout(handle, timeout);
				int count;
				if ((count = read(handle, buffer, offset, length)) == 0)
					throw new ReadTimeoutException("I120", "Timed out");
				return count;
			} catch (IOException e) {
				// errors reported by the native code are passed on unchanged
				throw rethrowUnchecked(e);
			}
		}
	}

	/**
	 * Read bytes available from the port
	 * 
	 * @return a byte array containing bytes read, or null if no bytes available
	 */
	@Override
	public final byte[] readAvailable() {
		synchronized (lock) {
			int count;
			if (handle < 0)
				return null;
			try {
				setTimeout(handle, 0);
				byte[] data = new byte[BUFFER_SIZE];
				if ((count = read(handle, data, 0, data.length)) == 0)
					return null;
				byte[] result = new byte[count];
				System.arraycopy(data, 0, result, 0, count);
				return result;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Close the serial port
	 */
	public final void closePort() {
		synchronized (lock) {
			if (handle < 0)
				return;
			close(handle);
			handle = -1;
			if (debugLog != null) {
				String message = "Closed serial connection " + portName;
			}
		}
	}

	/**
	 * 獲取可用的本地串口列表(COM1,COM2, COMn,...)
	 */
	public static native String[] getPortNames();

	// 若不能找到本地C可执行环境，返回false
	private static boolean tryLoadLibrary(String libName) {
		try {
			System.loadLibrary(libName);
			checkLoaded();
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}

	/**
	 * Check availability of required native library
	 * 
	 * Check if required native library has already been loaded or may be
	 * available via the system loadLibrary() mechanism.
	 * 
	 * @return true if the native library is available, false if not
	 */
	public static boolean isAvailable() {
		// first check if it is already loaded
		try {
			checkLoaded();
			return true;
		} catch (UnsatisfiedLinkError ignored) {
		}

		// next try to find 32-bit or 64-bit version according to JVM bitmode
		String dataModel;
		if ((dataModel = System.getProperty("sun.arch.data.model")) == null) // IBM
			dataModel = System.getProperty("com.ibm.vm.bitmode");
		if ("32".equals(dataModel)) {
			if (tryLoadLibrary("jserial32"))
				return true;
		} else if ("64".equals(dataModel)) {
			if (tryLoadLibrary("jserial64"))
				return true;
		} else {
			// if we can't determine bitmode, try one and then try the other
			if (tryLoadLibrary("jserial64"))
				return true;
			if (tryLoadLibrary("jserial32"))
				return true;
		}
		return false;
	}

	/**
	 * Set whether the port is to be exclusively held
	 * 
	 * Does nothing if the native library is not available.
	 * 
	 * @param portName
	 *            name of the port
	 * @param access
	 *            if true then request exclusive use, otherwise request
	 *            sharing
	 */
	public static void setExclusiveAccess(String portName, boolean access) {
		if (!isAvailable())
			return;
		if (access)
			setAttributes(portName, 1, 0);
		else
			setAttributes(portName, 0, 1);
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
