/*
 * Formats trace output for Modbus traffic and forwards it to a Reporter, with separate switches
 * for decoded messages, raw bytes, trace and debug text, all off at start. Message and byte
 * entries go through emit, which adds an optional time of day and the fixed prefix. Trace and
 * debug entries always get a time of day and never get the prefix. logSeparator marks the end of a
 * transaction only when message or byte logging is on.
 */
package uk.co.norrotec.modbus;

import uk.co.norrotec.util.ByteCodec;
import uk.co.norrotec.io.Connection;

/**
 * Log for sending and receiving packets, and error messages.
 * 
 * There are separate flags to control the display of messages, bytes, trace
 * and debug output. All are off by default.
 * 
 */
public final class TraceLog {

	private boolean messagesEnabled = false;
	private boolean bytesEnabled = false;
	private boolean traceEnabled = false;

	private boolean debugEnabled = false;

	/** true if event messages include timestamp. */
	private boolean timestamped = true;

	/** true if separator is shown between transactions. */
	private boolean showSeparator = true;

	/** String to prefix every entry (empty by default). */
	private String prefix;

	/** Sink for messages. */
	private Reporter sink;

	/** String output between transactions if showSeparator is true. */
	private String separator = "------------";

	/** Connection for trace output. May be null. */
	private Connection stream;

	/**
	 * @param sink
	 *            Reporter used as destination for event messages.
	 */
	public TraceLog(Reporter sink) {
		this.sink = sink;
		// The prefix starts empty, so emit adds nothing before the text.
		this.prefix = "";
		this.stream = null;
	}

	/**
	 * Enable or disable the display of message sending and receiving.
	 * 
	 * @param onOff
	 *            Flag controlling message display.
	 */
	public void setMessagesEnabled(boolean onOff) {
		this.messagesEnabled = onOff;
	}

	/**
	 * Enable or disable the display of byte-level sending and receiving.
	 * 
	 * @param onOff
	 *            Flag controlling byte display.
	 */
	public void setBytesEnabled(boolean onOff) {
		this.bytesEnabled = onOff;
	}

	/**
	 * Enable or disable the display of trace messages.
	 * 
	 * @param onOff
	 *            Flag controlling trace display.
	 */
	public void setTraceEnabled(boolean onOff) {
		this.traceEnabled = onOff;
	}

	/**
	 * Enable or disable the display of detailed debug messages.
	 * 
	 * @param onOff
	 *            Flag controlling debug display.
	 */
	public void setDebugEnabled(boolean onOff) {
		this.debugEnabled = onOff;
	}

	/**
	 * Get the argument for the latest call to setMessagesEnabled().
	 * 
	 * @return boolean
	 */
	public boolean isMessagesEnabled() {
		return this.messagesEnabled;
	}

	/**
	 * Get the argument for the latest call to setBytesEnabled().
	 * 
	 * @return boolean
	 */
	public boolean isBytesEnabled() {
		return this.bytesEnabled;
	}

	/**
	 * Emit an entry to the trace sink. The entry is prefixed with a timestamp,
	 * if timestamping is enabled, and with the fixed prefix.
	 * 
	 * @param key
	 *            MessageID.
	 * @param msg
	 *            Message content.
	 */
	private void emit(String key, String msg) {
		if (timestamped) {
			long now = System.currentTimeMillis();
			// The %1$t conversions render the millisecond time as hours, minutes, seconds and
			// milliseconds, such as 14:03:07.125, followed by a colon, the prefix and the message.
			sink.report(key, String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s%3$s", now, prefix, msg));
		} else {
			// Without a timestamp the entry is just the prefix followed by the message.
			sink.report(key, prefix + msg);
		}
	}

	/**
	 * Log when a message is received, sent, or discarded. Only writes if
	 * message logging is enabled.
	 * 
	 * @param key
	 *            MessageID.
	 * @param msg
	 *            Message content.
	 */
	public void logMessage(String key, String msg) {
		if (messagesEnabled) {
			// The key is passed through to the Reporter as the message ID; byte, trace and debug
			// entries pass null instead.
			emit(key, msg);
		}
	}

	/**
	 * Log a message made by joining two strings. Only writes if message
	 * logging is enabled.
	 * 
	 * @param key
	 *            MessageID.
	 * @param prefix
	 *            Message prefix.
	 * @param text
	 *            Text that follows the prefix.
	 */
	public void logMessageJoined(String key, String prefix, String text) {
		if (messagesEnabled) {
			emit(key, prefix + text);
		}
	}

	/**
	 * Log one or more bytes in hex as part of a trace of message sending and
	 * receiving.
	 * 
	 * @param arrow
	 *            Fixed string to display before the bytes.
	 * @param b
	 *            Buffer from which bytes are output.
	 * @param offset
	 *            Offset of first byte to output.
	 * @param len
	 *            Number of bytes to output.
	 */
	public void logBytes(String arrow, byte[] b, int offset, int len) {
		if (bytesEnabled) {
			// The arrow, such as ">" for sent or "<" for received as RtuCodec uses them, is
			// followed by a space and the hex of len bytes starting at offset.
			emit(null, arrow + " " + ByteCodec.toHex(b, offset, len));
		}
	}

	/**
	 * Write a timestamped trace message if trace output is enabled.
	 * 
	 * @param msg
	 *            Message content.
	 */
	public void logTrace(String msg) {
		if (traceEnabled) {
			long now = System.currentTimeMillis();
			// Unlike emit, this ignores both the timestamped flag and the prefix.
			sink.report(null, String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s", now, msg));
		}
	}

	/**
	 * Write a timestamped debug message if debug output is enabled.
	 * 
	 * @param msg
	 *            Message content.
	 */
	public void logDebug(String msg) {
		if (debugEnabled) {
			long now = System.currentTimeMillis();
			sink.report(null, String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s", now, msg));
		}
	}

	/**
	 * Log separator if any message or byte logging is enabled.
	 */
	public void logSeparator() {
		if (showSeparator) {
			// Separators appear only when message or byte output is on, so enabling trace or debug
			// alone never produces them.
			if (messagesEnabled || bytesEnabled) {
				this.sink.report(null, this.separator);
			}
		}
	}
}
