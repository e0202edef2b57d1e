/*
 * Encodes Modbus PDUs as RTU frames and decodes incoming byte streams back into PDUs; a frame is
 * unit ID, function code, data, then a CRC-16 sent low byte first. read collects bytes over
 * successive reads. After each read it tries to parse a frame starting at every earlier read
 * boundary up to the current end, so leading garbage is skipped once a valid frame follows it.
 * parseFrame checks length and CRC with crc16, builds a request, exception response or response
 * PDU and validates it, turning any ModbusException into a FrameException.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;
import uk.co.norrotec.log.DebugLog;
import uk.co.norrotec.io.ClosedConnectionException;
import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.HelpException;

/**
 * RTU message formatter.
 * 
 */
public class RtuCodec implements FrameCodec {

	/* Default values for RTU codec */

	/**
	 * Time allowed for first reply to a Modbus message [ms]. An exception is
	 * thrown if no reply is received within this period.
	 */
	private volatile int firstReadTimeout = 1000;
	/** Time allowed between characters read [ms]. */
	private volatile int readTimeout = 100;

	/** Maximum PDU size accepted [bytes]. */
	private int maxPduSize = 65534;

	private boolean echoEnabled = false;

	/**
	 * Write a PDU to a port in RTU format.
	 * 
	 * @param port
	 *            Connection to write to.
	 * @param trace
	 *            Trace (message logging) object to be used. If null, no
	 *            trace messages are written.
	 * @param pdu
	 *            PDU to be written.
	 * @throws IOException
	 *             Error writing to port.
	 */
	@Override
	public void write(Connection port, TraceLog trace, ModbusPdu pdu) throws IOException {
		if (port == null) {
			// A null connection is reported as a closed connection rather than failing with a
			// NullPointerException.
			throw new ClosedConnectionException("I100", "Connection closed");
		}

		byte[] contents = pdu.getData();
		// The frame needs four extra bytes: unit ID and function code before the data, and two CRC
		// bytes after it. So 4 data bytes give an 8-byte frame, with the CRC computed over the
		// first 6.
		byte[] rtuRequest = new byte[contents.length + 4];
		rtuRequest[0] = (byte) pdu.getUnitId();
		rtuRequest[1] = (byte) pdu.getFunctionCode();
		System.arraycopy(contents, 0, rtuRequest, 2, contents.length);

		int crc = crc16(rtuRequest, 0, contents.length + 2);

		// The CRC is stored low byte first, the order parseFrame expects when it reads it back.
		rtuRequest[contents.length + 2] = (byte) crc;
		rtuRequest[contents.length + 3] = (byte) (crc >> 8);

		if (trace != null) {
			// The bytes and the decoded message are traced before sending, so a failed write still
			// shows in the trace.
			trace.logBytes(">", rtuRequest, 0, rtuRequest.length);
			pdu.traceSent(trace);
		}
		port.writeBytes(rtuRequest, 0, rtuRequest.length);
	}

	/**
	 * Wait for and read message in RTU format.
	 * 
	 * @param con
	 *            Connection to read from.
	 * @param trace
	 *            Trace (message logging) object to be used. If null, no
	 *            trace messages are written.
	 * @param isRequest
	 *            true if this should be a request.
	 * @param debugLog
	 *            May be null.
	 * @return PDU read
	 * @throws HelpException
	 *             Invalid message format, or error from port.
	 * @throws InterruptedIOException
	 *             Timeout waiting for the first bytes of a message.
	 */
	@Override
	public ModbusPdu read(Connection con, TraceLog trace, boolean isRequest, 
          DebugLog debugLog) 
    throws IOException, InterruptedException {
		/*
		 * As we read new data into the reply buffer, we add the end of each
		 * successive section to the replyEnds array. This enables us to go
		 * back through the sections, trying a frame that starts at each
		 * section boundary, earliest first.
		 */
		byte[] reply = new byte[65537];
		// replyEnds[k] is the buffer offset where section k ends, which is the total bytes
		// received after k reads. fails and errorCodes record, per section, why the whole buffer
		// up to that point was not a valid frame.
		int[] replyEnds = new int[reply.length];
		String[] fails = new String[reply.length];
		String[] errorCodes = new String[reply.length];
		int sections = 0;

		replyEnds[0] = 0;

		// Read until we time out or have a valid-looking message
		for (;;) {
			assert sections < replyEnds.length;
			assert replyEnds[sections] >= sections;
			if (replyEnds[sections] < reply.length) {
				int readCount;
				try {
					// Only the first read waits firstReadTimeout. Later reads use the shorter
					// readTimeout, whose expiry marks the end of a frame.
					readCount = con.readBytes(reply, replyEnds[sections], reply.length - replyEnds[sections],
							(sections == 0) ? firstReadTimeout : readTimeout);
					if (trace != null) {
						trace.logBytes("<", reply, replyEnds[sections], readCount);
					}
					assert readCount > 0;
				} catch (InterruptedIOException e) {
					// A timeout before any bytes arrive means no message came and is passed to the
					// caller. A timeout after some bytes ends the frame, and the last recorded
					// failure is reported below.
					if (sections == 0) {
						throw e;
					}
					break;
				} catch (HelpException e) {
					String helpId = e.getHelpId();
					String message = e.getMessage();

					// Bytes already received are logged as discarded before the port error is
					// passed on.
					if (sections != 0) {
						ModbusPdu.logDiscarded(trace, helpId, message, reply, 0, replyEnds[sections]);
					} else {
						ModbusPdu.logIncoming(trace, helpId, message);
					}

					if (debugLog != null) {
						String detail = "Invalid data received: " + message;
					}
					throw e;
				}
				assert readCount > 0;
				assert sections + 1 < replyEnds.length;
				replyEnds[sections + 1] = replyEnds[sections] + readCount;
				sections++;
				assert sections < replyEnds.length;
				assert replyEnds[sections] >= sections;

				// Unit ID, function code and CRC are not part of the PDU
				if (replyEnds[sections] - 3 > maxPduSize) {
					String message = "PDU size (" + (replyEnds[sections] - 3) + " bytes)" + " exceeds maximum (" + maxPduSize + " bytes)";
					ModbusPdu.logDiscarded(trace, "S504", message, reply, 0, replyEnds[sections]);
					if (debugLog != null) {
						String detail = "Invalid data received: " + message;
					}
					throw new HelpException("S504", message);
				}

				// Tries frames that start at each earlier read boundary, earliest first, all
				// ending at the current end. After reads of 3 and 8 bytes, it tries 11 bytes from
				// offset 0 and 8 bytes from offset 3.
				for (int i = 0; i < sections; ++i) {
					try {
						ModbusPdu msg = parseFrame(reply, replyEnds[i], replyEnds[sections] - replyEnds[i], isRequest);
						if (i != 0) {
							// A frame found at boundary i means bytes 0 to replyEnds[i] were not
							// part of it. They are logged with the failure recorded when those
							// bytes made up the whole buffer.
							ModbusPdu.logDiscarded(trace, errorCodes[i - 1], fails[i - 1], reply, 0, replyEnds[i]);
							if (debugLog != null) {
								String detail = "Invalid data received: " + fails[i - 1];
							}
						}
						return msg;
					} catch (FrameException e) {
						if (i == 0) {
							// Only the failure of the frame starting at offset 0 is kept, indexed
							// by the section just read, so later skips and the final error can
							// report it.
							fails[sections - 1] = e.getMessage();
							errorCodes[sections - 1] = e.getCode();
						}
					}
				}
			} else {
				assert sections != 0;
				// The buffer is full, so the failure is recorded as "too long" instead of the last
				// parse error.
				fails[sections - 1] = "Message too long (> " + reply.length + " bytes)";
				errorCodes[sections - 1] = "S503";
				// The buffer is full, so no more characters can be read.
				break;
			}
		}

		if (sections != 0) {
			ModbusPdu.logDiscarded(trace, errorCodes[sections - 1], fails[sections - 1], reply, 0, replyEnds[sections]);
			if (debugLog != null) {
				String detail = "Invalid data received: " + fails[sections - 1];
			}
		}
		// Reached only after at least one section was read, because a timeout with no data and
		// port errors leave by throwing above. The last recorded failure becomes the error.
		throw new HelpException(errorCodes[sections - 1], fails[sections - 1]);
	}

	@Override
	public final boolean isAscii() {
		return false;
	}

	/**
	 * Decode an RTU message starting at given index in a byte array and
	 * extending for given length.
	 * 
	 * @param buf
	 *            Buffer holding message
	 * @param index
	 *            Index of first byte of message
	 * @param buflength
	 *            Length of message
	 * @param isRequest
	 *            true if this should be a request.
	 * @return Decoded message.
	 * @throws FrameException
	 *             Invalid format or CRC.
	 */
	private ModbusPdu parseFrame(byte[] buf, int index, int buflength, boolean isRequest) throws FrameException {
		if (buflength < 4) {
			throw new FrameException("S502", "Message too short (" + buflength + " bytes)");
		}

		// The last two bytes are the received CRC, low byte first, matching write.
		int receivedCrc = ((buf[index + buflength - 1] & 0xff) << 8) | (buf[index + buflength - 2] & 0xff);
		int actualCrc = crc16(buf, index, buflength - 2);

		if (receivedCrc != actualCrc) {
			String detail = String.format("Invalid CRC %02x %02x (should be %02x %02x)", buf[index + buflength - 2], buf[index + buflength - 1],
					actualCrc & 0xff, (actualCrc >> 8) & 0xff);
			throw new FrameException("S501", detail);
		}
		int unitId = buf[index] & 0xff;
		int fnCode = buf[index + 1] & 0xff;
		PduWriter data = new PduWriter();
		// Data lies between the function code and the CRC
		data.writeRange(buf, index + 2, buflength - 4);
		ModbusPdu frame;
		if (isRequest) {
			frame = new RequestFrame(unitId, fnCode, -1, data.toByteArray());
		} else if ((fnCode & 0x80) != 0 && buflength > 4) {
			frame = new ExceptionResponse(unitId, fnCode, -1, buf[index + 2] & 0xff);
		} else {
			frame = new ResponsePdu(unitId, fnCode, -1, data.toByteArray());
		}
		try {
			frame.validate(false);
		} catch (ModbusException e) {
			// Validation failures become FrameException, so read treats them like CRC or length
			// errors and can try another start offset.
			throw new FrameException(e.getHelpId(), e.getDetail());
		}
		return frame;
	}

	/** Initial CRC value for Modbus. */
	private static final int CRC16_INIT = 0xffff;

	/**
	 * Calculate two-byte CRC for the given input.
	 * 
	 * @param buf
	 *            Buffer to be checked.
	 * @param index
	 *            Index of first byte in buffer.
	 * @param len
	 *            Number of bytes to check.
	 * @return Two-byte CRC value.
	 */
	private static int crc16(byte[] buf, int index, int len) {
		// Computes the Modbus CRC-16: start at 0xFFFF, XOR in each byte, then shift right eight
		// times, XORing 0xA001 whenever the bit shifted out is 1.
		int crc = CRC16_INIT;
		while (len-- > 0) {
			int c = buf[index++] & 0x0ff;
			crc ^= c;
			for (int i = 0; i < 8; ++i) {
				if ((crc & 0x0001) != 0) {
					crc = (crc >> 1) ^ 0xa001;
				} else {
					crc >>= 1;
				}
			}
		}
		return crc;
	}
}
