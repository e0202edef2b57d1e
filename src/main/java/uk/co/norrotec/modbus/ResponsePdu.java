/*
 * Response PDU that validate and trace both interpret by functionCode. validate checks the data
 * length, which excludes the function code, against what each listed function needs, and raises a
 * ModbusException through ModbusErrors with S201 or S202. trace logs one line of decoded fields.
 * Function codes not listed always pass validation and are traced by name only.
 */
package uk.co.norrotec.modbus;

public class ResponsePdu extends ModbusPdu
{
    public ResponsePdu(int unit, int fc, int transId, byte[] data)
    {
        super(unit, fc, transId, data);
    }

    /**
     * Requires the exact length. The message adds 1 to both sizes to count the function code, so 3
     * data bytes where 5 are expected read "4 instead of 6".
     */
    public final void checkDataLength(int len) throws ModbusException
    {
        if (getLength() != len)
        {
            ModbusErrors.throwIllegalValue("S201", "Response PDU size incorrect: "
                + (getLength() + 1) + " instead of " + (len + 1));
        }
    }

    /**
     * Same as checkDataLength, but accepts any length at or above len.
     */
    private void checkMinLength(int len) throws ModbusException
    {
        if (getLength() < len)
        {
            ModbusErrors.throwIllegalValue("S202", "Response PDU too short: "
                + (getLength() + 1) + " when it should be at least " + (len + 1));
        }
    }

    @Override
    public void validate(boolean reduced) throws ModbusException
    {
        switch (functionCode)
        {
        case 0x01: // READ_COILS
        case 0x02: // READ_INPUT_STATUS
        case 0x03: // READ_HOLDING_REGISTERS
        case 0x04: // READ_INPUT_REGISTERS
        case 0x11: // REPORT_SLAVE_ID
        case 0x17: // READ_WRITE_MULTIPLE_REGISTERS
            // This check comes first so that byteAt(0) below always has a byte to read.
            checkMinLength(1);
            // In reduced mode only the byte count must be present; the data it describes is not
            // checked.
            if (!reduced)
            {
                // The byte count must match the data that follows it
                int byteCount = byteAt(0);
                // For example, a byte count of 4 needs 5 data bytes: the count itself plus 4.
                checkDataLength(byteCount + 1);
            }
            break;
        case 0x05: // WRITE_SINGLE_COIL
            checkDataLength(4);
            break;
        case 0x06: // WRITE_SINGLE_REGISTER
            checkMinLength(3);
            break;
        case 0x07: // READ_EXCEPTION_STATUS
            checkDataLength(1);
            break;
        case 0x08: // Diagnostics
            checkMinLength(2);
            break;
        case 0x0B: // GET_COMM_EVENT_COUNTER
            checkDataLength(4);
            break;
        case 0x0F: // WRITE_MULTIPLE_COILS
        case 0x10: // WRITE_MULTIPLE_REGISTERS
            checkDataLength(4);
            break;
        case 0x16: // MASK_WRITE_REGISTER
            checkMinLength(4);
            break;
        case 0x2B: // READ_DEVIDENT
            // The type byte must exist before it is read. For type 0x0E, at least 6 bytes are
            // required.
            checkMinLength(1);
            int type = byteAt(0);
            if (type == 0x0E)
            {
                checkMinLength(6);
            }
            break;
        // Other function codes are not checked
        }
    }

    @Override
    void trace(TraceLog log)
    {
        // Returns before building the string when no messages would be logged.
        if (log == null || !log.isMessagesEnabled())
        {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("Response: ");
        buffer.append(describeFunction());
        // byteAt and wordAt index data directly, so a response that was never validated can throw
        // part-way through this switch.
        try
        {
            int value;
            switch (functionCode)
            {
            case 0x01: // READ_COILS
            case 0x02: // READ_INPUT_STATUS
            case 0x03: // READ_HOLDING_REGISTERS
            case 0x04: // READ_INPUT_REGISTERS
            case 0x17: // READ_WRITE_MULTIPLE_REGISTERS
                buffer.append(": byte count ");
                buffer.append(byteAt(0));
                buffer.append(", data bytes ");
                // The data byte count leaves out the byte-count byte itself.
                buffer.append(getData().length - 1);
                break;
            case 0x05: // WRITE_SINGLE_COIL
                buffer.append(": address ");
                buffer.append(wordAt(0));
                value = wordAt(2);
                buffer.append(", value ");
                buffer.append(Integer.toHexString(value));
                break;
            case 0x06: // WRITE_SINGLE_REGISTER
                buffer.append(": address ");
                buffer.append(wordAt(0));
                buffer.append(", data bytes ");
                // Counts the bytes after the 2-byte address.
                buffer.append(getData().length - 2);
                break;
            case 0x07: // READ_EXCEPTION_STATUS
                value = byteAt(0);
                buffer.append(": status ");
                buffer.append(Integer.toHexString(value));
                break;
            case 0x08: // Diagnostics
                // Reports the word that follows the 2-byte sub-function.
                value = wordAt(2);
                buffer.append(": data ");
                buffer.append(value);
                break;
            case 0x0B: // GET_COMM_EVENT_COUNTER
                buffer.append(": status ");
                buffer.append(wordAt(0));
                buffer.append(", count ");
                buffer.append(wordAt(2));
                break;
            case 0x0F: // WRITE_MULTIPLE_COILS
            case 0x10: // WRITE_MULTIPLE_REGISTERS
                buffer.append(": address ");
                buffer.append(wordAt(0));
                buffer.append(", count ");
                buffer.append(wordAt(2));
                break;
            case 0x11: // REPORT_SLAVE_ID
                buffer.append(": byte count ");
                buffer.append(byteAt(0));
                break;
            case 0x16: // MASK_WRITE_REGISTER
                buffer.append(": address ");
                buffer.append(wordAt(0));
                buffer.append(", data bytes ");
                buffer.append(getData().length - 2);
                break;
            case 0x2B: // READ_DEVIDENT
                int type = byteAt(0);
                if (type == 0x0E)
                {
                    // The code byte follows the type byte.
                    int code = byteAt(1);
                    buffer.append(": code ");
                    buffer.append(code);
                }
                break;
            // Other function codes are not described
            }
        }
        catch (Exception ex)
        {
            // Truncated data: log whatever has been built so far
        }

        // A null code means this summary line carries no message code.
        logLine(log, null, buffer.toString());
    }

}
