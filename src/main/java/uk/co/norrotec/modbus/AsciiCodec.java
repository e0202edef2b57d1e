/*
 * Encodes Modbus PDUs as ASCII frames and decodes them back: ':' then the unit ID, function code,
 * data and LRC as two upper-case hex characters each, then CR LF. The LRC is the two's complement
 * of the sum of the binary bytes. read steps through FrameState one character at a time; a ':'
 * anywhere starts the frame again, and characters before the first ':' are skipped.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.HelpException;
import uk.co.norrotec.log.DebugLog;

/**
 * ASCII message formatter.
 * 
 */
public class AsciiCodec implements FrameCodec {

	/**
	 * Time allowed for the first character of a message [ms]. A timeout here
	 * is passed on as an idle line.
	 */
	private volatile int firstReadTimeout = 1000;
	/** Time allowed between characters [ms]. */
	private volatile int readTimeout = 1000;

	@Override
	public void write(Connection port, TraceLog trace, ModbusPdu pdu) throws IOException {
		PduWriter binary = new PduWriter();
		binary.writeByte(pdu.getUnitId());
		binary.writeByte(pdu.getFunctionCode());
		binary.writeBytes(pdu.getData());
		byte[] bytes = binary.toByteArray();

		StringBuilder text = new StringBuilder(":");
		for (byte b : bytes) {
			text.append(String.format("%02X", b & 0xff));
		}
		text.append(String.format("%02X\r\n", lrc(bytes, bytes.length)));
		byte[] packed = text.toString().getBytes(StandardCharsets.US_ASCII);
		if (trace != null) {
			trace.logBytes(">", packed, 0, packed.length);
			pdu.traceSent(trace);
		}
		port.writeBytes(packed, 0, packed.length);
	}

	@Override
	public ModbusPdu read(Connection con, TraceLog trace, boolean isRequest, DebugLog debugLog)
			throws IOException, InterruptedException {
		PduWriter received = new PduWriter();
		StringBuilder hex = new StringBuilder();
		byte[] c = new byte[1];
		int count = 0;
		FrameState state = FrameState.start;

		while (state != FrameState.done) {
			try {
				con.readBytes(c, 0, 1, (count == 0) ? firstReadTimeout : readTimeout);
			} catch (InterruptedIOException e) {
				// No character at all means an idle line, which the caller handles.
				if (count == 0) {
					throw e;
				}
				throw discard(trace, "S704", "Incomplete message: only " + count + " characters", received);
			}
			received.writeByte(c[0]);
			count++;
			char ch = (char) (c[0] & 0xff);
			if (ch == ':') {
				hex.setLength(0);
				state = FrameState.inBody;
			} else if (state == FrameState.inBody) {
				if (ch == '\r') {
					state = FrameState.crRead;
				} else {
					hex.append(ch);
				}
			} else if (state == FrameState.crRead) {
				if (ch != '\n') {
					throw discard(trace, "S701", "CR not followed by LF", received);
				}
				state = FrameState.done;
			}
		}

		// Unit ID, function code and LRC make at least three bytes.
		byte[] frame = new byte[hex.length() / 2];
		if (hex.length() % 2 != 0 || frame.length < 3) {
			throw discard(trace, "S702", "Message too short or odd length (" + hex.length() + " characters)", received);
		}
		for (int i = 0; i < frame.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw discard(trace, "S702", "Invalid hex character", received);
			}
			frame[i] = (byte) (high << 4 | low);
		}
		int actualLrc = lrc(frame, frame.length - 1);
		if ((frame[frame.length - 1] & 0xff) != actualLrc) {
			throw discard(trace, "S703", String.format("Invalid LRC %02X (should be %02X)",
					frame[frame.length - 1] & 0xff, actualLrc), received);
		}
		if (trace != null) {
			byte[] all = received.toByteArray();
			trace.logBytes("<", all, 0, all.length);
		}

		PduWriter data = new PduWriter();
		data.writeRange(frame, 2, frame.length - 3);
		RequestFrame msg = new RequestFrame(frame[0] & 0xff, frame[1] & 0xff, -1, data.toByteArray());
		try {
			msg.validate(false);
		} catch (ModbusException e) {
			throw discard(trace, e.getHelpId(), e.getDetail(), received);
		}
		return msg;
	}

	@Override
	public final boolean isAscii() {
		return true;
	}

	/**
	 * Log the characters received as discarded and return the error to throw.
	 */
	private static HelpException discard(TraceLog trace, String code, String msg, PduWriter received) {
		byte[] all = received.toByteArray();
		if (trace != null) {
			trace.logBytes("<", all, 0, all.length);
		}
		ModbusPdu.logDiscarded(trace, code, msg, all, 0, all.length);
		return new HelpException(code, msg);
	}

	/**
	 * Two's complement of the sum of the first len bytes.
	 */
	private static int lrc(byte[] buf, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += buf[i];
		}
		return -sum & 0xff;
	}
}
