/*
 * Base class for Modbus PDUs. It holds the unit id, the function code, the transaction id and the
 * data bytes, which do not include the function code, with big-endian byteAt and wordAt accessors.
 * describeFunction builds a readable name and adds the sub-function for Diagnostics or the type
 * for 0x2B. The static log helpers and logPdu all return early when the log is null or messages
 * are disabled. logPdu writes a hex header line and then calls the subclass trace for the decoded
 * fields.
 */
package uk.co.norrotec.modbus;

import uk.co.norrotec.util.ByteCodec;

public abstract class ModbusPdu
{
    protected final int      unitId;
    protected final int      functionCode;
    /**
     * A negative value means there is no transaction id: getTransactionId returns 0 and logPdu
     * leaves it out.
     */
    protected final int      transactionId;
    protected final byte[]   data;

    protected ModbusPdu(int unit, int fc, int transId, byte[] buffer)
    {
        unitId = unit;
        functionCode = fc;
        transactionId = transId;
        data = buffer;
    }

    public final int getUnitId()
    {
        return unitId;
    }

    public final int getTransactionId()    
    {
        return transactionId < 0 ? 0 : transactionId;
    }

    public final int getFunctionCode()
    {
        return functionCode;
    }

    public final int getLength()
    {
        return data.length;
    }

    public abstract void validate(boolean reduced) throws ModbusException;

    // Does not include function code
    public final byte[] getData()
    {
        return data;
    }

    public final int byteAt(int offset)
    {
        // Masked to give an unsigned value from 0 to 255.
        return data[offset] & 0xFF;
    }

    public final int wordAt(int offset)
    {
        // Big-endian: for example, bytes 0x01 0x2C give 300. Both offset and offset+1 must lie
        // inside data.
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }

    public final byte[] copyRange(int start, int length)
    {
        byte[] buffer = new byte[length];
        System.arraycopy(data, start, buffer, 0, length);
        return buffer;
    }

    public final String describeFunction()
    {
        String desc = null;
        // Clearing the top bit gives an exception function code the same name as its request. For
        // example, 0x83 is named Read Holding Registers.
        int fc = functionCode & 0x7F;
        switch (fc)
        {
        case 0x01:
            desc = "Read Coils";
            break;
        case 0x02:
            desc = "Read Discrete Inputs";
            break;
        case 0x03:
            desc = "Read Holding Registers";
            break;
        case 0x04:
            desc = "Read Input Registers";
            break;
        case 0x05:
            desc = "Write Single Coil";
            break;
        case 0x06:
            desc = "Write Single Register";
            break;
        case 0x07:
            desc = "Read Exception Status";
            break;
        case 0x08:
            desc = "Diagnostics";
            break;
        case 0x0B:
            desc = "Get Comm Event Counter";
            break;
        case 0x0C:
            desc = "Get Comm Event Log";
            break;
        case 0x0F:
            desc = "Write Multiple Coils";
            break;
        case 0x10:
            desc = "Write Multiple Registers";
            break;
        case 0x11:
            desc = "Report Slave ID";
            break;
        case 0x14:
            desc = "Read File Record";
            break;
        case 0x15:
            desc = "Write File Record";
            break;
        case 0x16:
            desc = "Mask Write Register";
            break;
        case 0x17:
            desc = "Read/Write Multiple Registers";
            break;
        case 0x18:
            desc = "Read FIFO Queue";
            break;
        case 0x2B:
            desc = "MEI";
            break;
        }
        if (desc == null)
        {
            // Unknown codes show the full value, including the top bit.
            desc = "Function code " + functionCode;
        }

        // Only an unmasked 0x08 with at least the two sub-function bytes gets a sub-function name,
        // so 0x88 is named without one.
        if (functionCode == 0x08 && data.length >= 2)
        {
            int subfunction = wordAt(0);
            String subName = null;
            switch (subfunction)
            {
            case 0x00:
                subName = "Return Query Data";
                break;
            case 0x01:
                subName = "Restart Comm Option";
                break;
            case 0x02:
                subName = "Return Diagnostic Register";
                break;
            case 0x03:
                subName = "Change ASCII Input Delimiter";
                break;
            case 0x04:
                subName = "Force Listen Only Mode";
                break;
            case 0x0A:
                subName = "Clear Counters";
                break;
            case 0x0B:
                subName = "Return Bus Message Count";
                break;
            case 0x0C:
                subName = "Return Bus Comm Error Count";
                break;
            case 0x0D:
                subName = "Return Bus Exception Count";
                break;
            case 0x0E:
                subName = "Return Slave Message Count";
                break;
            case 0x0F:
                subName = "Return Slave No Response Count";
                break;
            case 0x10:
                subName = "Return Slave NAK Count";
                break;
            case 0x11:
                subName = "Return Slave Busy Count";
                break;
            case 0x12:
                subName = "Return Bus Character Overrun Count";
                break;
            case 0x13:
                subName = "Return Overrun Error Count";
                break;
            case 0x14:
                subName = "Clear Overrun Counter";
                break;
            case 0x15:
                subName = "Get/Clear Modbus Plus Statistics";
                break;
            }

            if (subName != null)
            {
                desc += " - " + subName;
            }
            else
            {
                desc += " - subfunction " + subfunction;
            }
        }
        else if (functionCode == 0x2B && data.length > 0)
        {
            int type = byteAt(0);
            String typeName = null;
            switch (type)
            {
            case 0x0D:
                typeName = "CANopen General Reference";
                break;
            case 0x0E:
                typeName = "Read Device Identification";
                break;
            }

            if (typeName != null)
            {
                desc += " - " + typeName;
            }
            else
            {
                desc += " - type " + type;
            }
        }

        return desc;
    }

    void traceSent(TraceLog log)
    {
        logPdu(log, ">");
    }

    void traceReceived(TraceLog log)
    {
        logPdu(log, "<");
    }

    abstract void trace(TraceLog log);

    protected final void logPdu(TraceLog log, String direction)
    {
        if (log == null || !log.isMessagesEnabled())
        {
            return;
        }

        // This method entry doesn't have a log message code
        StringBuilder buffer = new StringBuilder();
        // A negative transaction id is left out of the line entirely.
        if (transactionId >= 0)
        {
            buffer.append(" transid ");
            buffer.append(transactionId);
        }
        buffer.append(" slave ");
        buffer.append(unitId);
        buffer.append(" pdulen ");
        // pdulen adds 1 for the function code.
        buffer.append(data.length + 1);
        buffer.append(" func ");
        buffer.append(functionCode);
        buffer.append(": ");
        // The hex dump shows at most 10 data bytes; anything beyond is replaced by "...".
        if (data.length <= 10)
        {
            buffer.append(ByteCodec.toHex(data, 0, data.length));
        }
        else
        {
            buffer.append(ByteCodec.toHex(data, 0, 10));
            buffer.append(" ...");
        }
        log.logMessageJoined(null, direction, buffer.toString());

        // The subclass adds its decoded fields after this raw header line.
        trace(log);
    }

    static void logLine(TraceLog log, String code, String text)
    {
        if (log == null || !log.isMessagesEnabled())
        {
            return;
        }

        log.logMessage(code, "      " + text);
    }

    static void logIncoming(TraceLog log, String code, String text)
    {
        if (log == null || !log.isMessagesEnabled())
        {
            return;
        }

        log.logMessageJoined(code, "<", "     " + text);
    }

    static void logDiscarded(TraceLog log, String code, String text, byte[] buffer, int offset, int count)
    {
        if (log == null || !log.isMessagesEnabled())
        {
            return;
        }

        // The discarded bytes are hex-dumped here only when raw byte logging is off, so they still
        // appear in the trace.
        if (!log.isBytesEnabled())
        {
            log.logMessageJoined(null, "<", " " + ByteCodec.toHex(buffer, 0, count));
        }
        logLine(log, code, "Discarded " + count + " bytes: " + text);
    }
}
