/*
 * A decoded Modbus request, as the codecs build it and ModbusSession.receive returns it. seek
 * makes sure the data holds enough bytes before the slave reads fields from it. The respond and
 * create methods build replies that keep the unit id, function code and transaction id of the
 * request.
 */
package uk.co.norrotec.modbus;

public class RequestFrame extends ModbusPdu
{
    public RequestFrame(int unit, int fc, int transId, byte[] data)
    {
        super(unit, fc, transId, data);
    }

    /**
     * Requires at least n data bytes.
     */
    public final void seek(int n) throws ModbusException
    {
        if (getLength() < n)
        {
            ModbusErrors.throwIllegalValue("S007", "Invalid request length (" + getLength()
                + ") - expected at least " + n + " bytes");
        }
    }

    public final ResponsePdu respond(byte[] buffer)
    {
        return new ResponsePdu(unitId, functionCode, transactionId, buffer);
    }

    /**
     * The reply to a broadcast: the request itself.
     */
    public final ResponsePdu createResponse()
    {
        return respond(data);
    }

    public final ExceptionResponse createErrorResponse(ModbusException e)
    {
        return new ExceptionResponse(unitId, functionCode | 0x80, transactionId, e);
    }

    /**
     * Unknown function codes pass, so that the slave can answer them with exception 1; only 0 and
     * codes with the exception bit set are rejected.
     */
    @Override
    public void validate(boolean reduced) throws ModbusException
    {
        if (functionCode == 0 || functionCode >= 0x80)
        {
            ModbusErrors.throwIllegalValue("S203", "Invalid function code " + functionCode);
        }
    }

    @Override
    void trace(TraceLog log)
    {
        logLine(log, null, "Request: " + describeFunction());
    }
}
