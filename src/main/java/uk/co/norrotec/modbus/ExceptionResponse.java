/*
 * Exception response: the function code with the top bit set and one data byte holding the
 * exception code. When built from a ModbusException, the trace shows its help ID and detail.
 */
package uk.co.norrotec.modbus;

public class ExceptionResponse extends ResponsePdu
{
    private final ModbusException exception;

    public ExceptionResponse(int unit, int fc, int transId, int code)
    {
        super(unit, fc, transId, new byte[] { (byte)code });
        exception = null;
    }

    public ExceptionResponse(int unit, int fc, int transId, ModbusException e)
    {
        super(unit, fc, transId, new byte[] { (byte)e.getErrorCode() });
        exception = e;
    }

    public final int getExceptionCode()
    {
        return byteAt(0);
    }

    @Override
    void trace(TraceLog log)
    {
        String text = "Exception response: " + describeFunction() + ": "
            + ModbusErrors.describe(getExceptionCode());
        if (exception != null && exception.getDetail() != null)
        {
            text += " - " + exception.getDetail();
        }
        logLine(log, exception == null ? null : exception.getHelpId(), text);
    }
}
