/*
 * Frames Modbus PDUs on a TCP-style stream. write puts an 8-byte header in front of the PDU data:
 * transaction id, a zero protocol id, a length, the unit id and the function code. It then sends
 * the whole frame in one writeBytes call. read gets the 8-byte header through readFully, checks the
 * protocol id and the length, reads the rest of the frame into the same array and wraps the bytes
 * after the header in a RequestFrame. Input that fails a check is logged as discarded and thrown
 * as a HelpException that carries a message code.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;
import uk.co.norrotec.log.DebugLog;
import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.HelpException;

public class TcpFrameCodec implements FrameCodec
{
    /**
     * Timeout given to readBytes for the first chunk of a new message. It is volatile, so a value set
     * from another thread is seen by the next read.
     */
    private volatile int         initialTimeout        = 1000;
    /**
     * Timeout given to readBytes for every chunk after the first, both within the header and within
     * the body.
     */
    private volatile int         followupTimeout       = 10;
    /**
     * Largest PDU accepted by read, counted as the function code plus the data bytes.
     */
    private int                  maxPduSize            = 65534;

    @Override
    public final void write(Connection stream, TraceLog log, ModbusPdu pdu)
        throws IOException
    {
        byte[] data = pdu.getData();

        // Bytes 0-7 hold the header, with the function code at byte 7, so the PDU data is copied
        // in from offset 8.
        byte[] buffer = new byte[8 + data.length];

        final int protocolId = 0;
        int transId = pdu.getTransactionId();
        buffer[0] = (byte)(transId >> 8);
        buffer[1] = (byte)transId;
        buffer[3] = (byte)protocolId;
        buffer[2] = (byte)(protocolId >> 8);

        // The length field counts the unit id and function code as well as the data. For example,
        // 4 data bytes give a length of 6. The assert checks that the length fits in 16 bits.
        int len = data.length + 2;
        assert len <= 0xFFFF : len;
        buffer[4] = (byte)(len >> 8);
        buffer[5] = (byte)len;
        buffer[6] = (byte)pdu.getUnitId();
        buffer[7] = (byte)pdu.getFunctionCode();

        System.arraycopy(data, 0, buffer, 8, data.length);

        // The frame is traced before writeBytes is called, so it appears in the log even if the write
        // throws.
        if (log != null)
        {
            log.logBytes(">", buffer, 0, buffer.length);
            pdu.traceSent(log);
        }

        stream.writeBytes(buffer, 0, buffer.length);
    }

    /**
     * Fills buffer from offset to its end, looping because readBytes may return fewer bytes than asked
     * for. connectFlag true means this call reads the first bytes of a new message.
     */
    private void readFully(Connection stream, TraceLog log, byte[] buffer, int offset,
        boolean connectFlag, DebugLog debugLog) throws IOException, InterruptedException
    {
        // Keeps the starting connectFlag after the loop has cleared it. A timeout part-way through
        // a header then reports S605, and a timeout in the body reports S601 with the expected
        // size.
        final boolean atStart = connectFlag;
        int timeout = connectFlag ? initialTimeout : followupTimeout;

        int length = buffer.length - offset;
        int n;
        while (length > 0)
        {
            // A timeout on the first byte (right after connection) is not an
            // error, but anything else is considered an error.

            try
            {
                n = stream.readBytes(buffer, offset, length, timeout);
            }
            catch (InterruptedIOException ex)
            {
                // A timeout before any byte of a new message arrives is passed up unchanged, so
                // the caller can treat an idle link differently from a broken frame.
                if (connectFlag)
                {
                    throw ex;
                }
                else
                {
                    if (log != null)
                    {
                        log.logBytes("<", buffer, 0, offset);
                    }

                    // offset is the running total across all earlier chunks. For example, a header
                    // that got 3 bytes and then timed out reports "only 3 bytes".
                    String msg = atStart ? "Incomplete message: only " + offset + " bytes"
                        : "Incomplete message: only " + offset + " bytes when expecting "
                            + buffer.length;
                    String code = atStart ? "S605" : "S601";
                    ModbusPdu.logDiscarded(log, code, msg, buffer, 0, offset);
                    if (debugLog != null)
                    {
                        String detail = "Invalid data received: " + msg;
                    }

                    throw new HelpException(code, msg);
                }
            }

            // The initial timeout is only used for the first segment

            timeout = followupTimeout;

            offset += n;
            length -= n;
            // After the first chunk, later timeouts are reported as incomplete messages instead of
            // being rethrown.
            connectFlag = false;
        }
    }

    @Override
    public final ModbusPdu read(Connection stream, TraceLog log, boolean isRequest, DebugLog debugLog)
        throws IOException, InterruptedException
    {
        byte[] header = new byte[8];

        // Read with connectFlag true, so a timeout before the message starts reaches the caller as
        // an InterruptedIOException.
        readFully(stream, log, header, 0, true, debugLog);

        // The header fields are big-endian. Each byte is masked with 0xFF so sign extension cannot
        // corrupt the value.
        int transId = (header[0] & 0xFF) << 8 | (header[1] & 0xFF);
        int protocolId = (header[2] & 0xFF) << 8 | (header[3] & 0xFF);
        int length = (header[4] & 0xFF) << 8 | (header[5] & 0xFF);
        int unitId = header[6] & 0xFF;
        int functionCode = header[7] & 0xFF;

        int bodyLength;

        if (protocolId != 0)
        {
            if (log != null)
            {
                log.logBytes("<", header, 0, header.length);
            }

            String msg = "Incorrect protocol identifier: " + protocolId;
            ModbusPdu.logDiscarded(log, "S602", msg, header, 0, header.length);
            if (debugLog != null)
            {
                String detail = "Invalid data received: " + msg;
            }
            throw new HelpException("S602", msg);
        }

        // The length must at least cover the unit id and function code already read. What is left
        // is the body; for example, a length of 6 leaves 4 body bytes.
        int len = 2;
        if (length < len)
        {
            if (log != null)
            {
                log.logBytes("<", header, 0, header.length);
            }

            String msg = "Length (" + length + ") too small";
            ModbusPdu.logDiscarded(log, "S603", msg, header, 0, header.length);
            if (debugLog != null)
            {
                String detail = "Invalid data received: " + msg;
            }
            throw new HelpException("S603", msg);
        }
        bodyLength = length - len;

        // The body array also holds the header, so a trace or a discard shows the whole frame. The
        // body is read in at offset 8.
        byte[] body = new byte[header.length + bodyLength];
        System.arraycopy(header, 0, body, 0, header.length);

        // A length of exactly 2 means the PDU has no data, so no further read is made.
        if (bodyLength > 0)
        {
            readFully(stream, log, body, header.length, false, debugLog);
        }

        if (log != null)
        {
            log.logBytes("<", body, 0, header.length + bodyLength);
        }

        // Checked only after the whole body has been read, so an oversized frame is fully consumed
        // from the stream before it is rejected.
        if (bodyLength + 1 > maxPduSize)
        {
            String msg = "PDU size (" + (bodyLength + 1) + " bytes) exceeds maximum ("
                + maxPduSize + " bytes)";
            ModbusPdu.logDiscarded(log, "S604", msg, body, 0, header.length + bodyLength);
            if (debugLog != null)
            {
                String detail = "Invalid data received: " + msg;
            }
            throw new HelpException("S604", msg);
        }

        // Only the bytes after the header become the PDU data.
        PduWriter pduBuffer = new PduWriter();
        pduBuffer.writeRange(body, header.length, bodyLength);

        return new RequestFrame(unitId, functionCode, transId,
            pduBuffer.toByteArray());
    }

    @Override
    public final boolean isAscii()
    {
        return true;
    }
}
