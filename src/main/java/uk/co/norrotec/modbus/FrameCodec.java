package uk.co.norrotec.modbus;

import java.io.IOException;
import uk.co.norrotec.log.DebugLog;
import uk.co.norrotec.io.Connection;

/**
 * A FrameCodec is used to handle messages using a specific Modbus format -
 * either ASCII or RTU.
 * 
 */
public interface FrameCodec {

	/**
	 * Write a request or response in a specific Modbus format.
	 * 
	 * @param con
	 *            Connection.
	 * @param trace
	 *            Trace (message logging) object to be used. If null, no
	 *            trace messages are written.
	 * @param pdu
	 *            PDU to be written.
	 * @throws IOException
	 *             Error writing to port.
	 */
	void write(Connection con, TraceLog trace, ModbusPdu pdu) throws IOException;

	/**
	 * Read a request or response in a specific Modbus format.
	 * 
	 * @param con
	 *            Connection.
	 * @param trace
	 *            Trace (message logging) object to be used. If null, no
	 *            trace messages are written.
	 * @param isRequest
	 *            true if this should be a Modbus request.
	 * @param debugLog
	 *            May be null.
	 * @return PDU read.
	 * @throws IOException
	 *             Error reading from port.
	 * @throws InterruptedException
	 *             Interrupt occurred.
	 */
	ModbusPdu read(Connection con, TraceLog trace, boolean isRequest, 
      DebugLog debugLog)
    throws IOException, InterruptedException;

	/**
	 * Return true if this codec is for ASCII, and false for RTU.
	 * 
	 * @return true if ASCII mode, false if RTU mode.
	 */
	boolean isAscii();
}
