/*
 * Sends requests and responses over one Connection in turn. receive reads a frame through the
 * codec and returns it as a RequestFrame. respond writes a ResponsePdu unless suppression rules
 * apply. Both lock the stream object, so a receive and a respond on different threads never mix
 * their bytes. The trace log set by setLog is shared by both and may be null.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import uk.co.norrotec.log.DebugLog;
import uk.co.norrotec.io.Connection;

public final class ModbusSession
{
    private final Connection stream;
    private final FrameCodec codec;
    private final DebugLog debugLog;
    private TraceLog log;
    /**
     * When false, responses to broadcast requests (unit 0) and exception responses with code 10 or
     * 11 are dropped instead of written.
     */
    private boolean sendResponses;

    public ModbusSession(Connection stream, FrameCodec codec, boolean sendResponses,
        DebugLog debugLog)
    {
        this.stream = stream;
        this.codec = codec;
        this.sendResponses = sendResponses;
        this.debugLog = debugLog;
    }

    public final void setLog(TraceLog log)
    {
        this.log = log;
    }

    public final RequestFrame receive() throws IOException, InterruptedException
    {
        RequestFrame message;
        synchronized (stream)
        {
            // The cast below throws ClassCastException if the codec returns any ModbusPdu that is
            // not a RequestFrame.
            ModbusPdu clientPdu = codec.read(stream, log, true, debugLog);
            clientPdu.traceReceived(log);
            message = (RequestFrame)clientPdu;
        }
        return message;
    }

    public final void respond(ResponsePdu response) throws IOException
    {
        synchronized (stream)
        {
            // For codecs that are not ASCII, bytes already waiting on the stream are logged as
            // discarded (S401) before the response goes out. A null buffer means nothing was
            // pending.
            if (!codec.isAscii())
            {
                byte[] buffer = stream.readAvailable();
                if (buffer != null)
                {
                    String msg = "Unexpected";
                    ModbusPdu.logDiscarded(log, "S401", msg, buffer, 0, buffer.length);
                    if (debugLog != null)
                    {
                        String detail = "Invalid data received: " + msg;
                    }
                }
            }

            if (!sendResponses)
            {
                // Nothing is sent for unit 0. An exception response is still traced unless its
                // code is 11.
                if (response.getUnitId() == 0)
                { // Broadcast request: no responses
                    if (response instanceof ExceptionResponse)
                    {
                        ExceptionResponse exn = (ExceptionResponse)response;
                        if (exn.getExceptionCode() != 11)
                        {
                            exn.trace(log);
                        }
                    }
                    ModbusPdu.logLine(log, "S402", "Response not sent: Request was broadcast");
                    if (log != null)
                    {
                        log.logSeparator();
                    }
                    return;
                }

                if (response instanceof ExceptionResponse)
                {
                    ExceptionResponse exn = (ExceptionResponse)response;
                    int exceptionCode = exn.getExceptionCode();

                    // Exception codes 10 and 11 are traced and logged as S403 but never written,
                    // and the method returns before the codec is used.
                    if (exceptionCode == 10 || exceptionCode == 11)
                    {
                        exn.trace(log);
                        ModbusPdu.logLine(log, "S403", "Response not sent: Exception 10/11");
                        if (log != null)
                        {
                            log.logSeparator();
                        }
                        return;
                    }
                }
            }

            // The separator is written only after a successful write, marking the end of this
            // request/response exchange in the trace.
            codec.write(stream, log, response);

            if (log != null)
            {
                log.logSeparator();
            }
        }
    }
}
