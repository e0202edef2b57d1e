package uk.co.norrotec.modbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import uk.co.norrotec.io.HelpException;
import uk.co.norrotec.io.SocketConnection;
import uk.co.norrotec.util.ByteCodec;

/**
 * Serves one master over a loopback socket as the program does: SocketConnection, ModbusSession
 * with a codec, SlaveRouter, ModbusSlave (unit 1) and a Registers store holding 0x1234 at 0, 0 at
 * 1 and the float32 1.5 at 10.
 */
class ServingTest
{
    private final List<String> trace = new CopyOnWriteArrayList<>();

    private Socket serve(FrameCodec codec, boolean sendResponses) throws IOException
    {
        TraceLog log = new TraceLog((code, msg) -> trace.add(code + " " + msg));
        log.setMessagesEnabled(true);
        log.setBytesEnabled(true);
        log.setTraceEnabled(true);
        log.setDebugEnabled(true);
        Registers registers = new TestRegisters().put(0, 2, false, 0x1234).put(1, 2, false, 0)
            .put(10, 4, true, 1.5);
        registers.setTrace(log);
        SlaveRouter router = new SlaveRouter();
        router.addSlave(new ModbusSlave(registers, 1));
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try (server; Socket socket = server.accept())
            {
                ModbusSession session = new ModbusSession(new SocketConnection(socket), codec,
                    sendResponses, null);
                session.setLog(log);
                for (;;)
                {
                    try
                    {
                        RequestFrame request = session.receive();
                        ResponsePdu response;
                        try
                        {
                            response = router.dispatch(request);
                        }
                        catch (ModbusException e)
                        {
                            response = request.createErrorResponse(e);
                        }
                        session.respond(response);
                    }
                    catch (InterruptedIOException | HelpException e)
                    {
                        // idle line, or a bad frame that is dropped
                    }
                }
            }
            catch (Exception e)
            {
                // the master has gone
            }
        });
        thread.setDaemon(true);
        thread.start();
        Socket master = new Socket("127.0.0.1", server.getLocalPort());
        master.setSoTimeout(3000);
        return master;
    }

    private static byte[] bytes(String hex)
    {
        return HexFormat.ofDelimiter(" ").parseHex(hex);
    }

    private static String exchange(Socket master, byte[] request, int replyLength) throws IOException
    {
        master.getOutputStream().write(request);
        byte[] reply = new byte[replyLength];
        new DataInputStream(master.getInputStream()).readFully(reply);
        return ByteCodec.toHex(reply, 0, reply.length);
    }

    private static void assertNoReply(Socket master, byte[] request) throws IOException
    {
        master.getOutputStream().write(request);
        master.setSoTimeout(600);
        assertThrows(SocketTimeoutException.class, () -> master.getInputStream().read());
        master.setSoTimeout(3000);
    }

    @Test
    void tcp() throws IOException
    {
        try (Socket master = serve(new TcpFrameCodec(), true))
        {
            // write holding registers 0-1, then read them back
            assertEquals("00 01 00 00 00 06 01 10 00 00 00 02",
                exchange(master, bytes("00 01 00 00 00 0B 01 10 00 00 00 02 04 00 11 00 22"), 12));
            assertEquals("00 02 00 00 00 07 01 03 04 00 11 00 22",
                exchange(master, bytes("00 02 00 00 00 06 01 03 00 00 00 02"), 13));
            // float32 1.5 at 10
            assertEquals("00 03 00 00 00 07 01 03 04 3F C0 00 00",
                exchange(master, bytes("00 03 00 00 00 06 01 03 00 0A 00 02"), 13));
            // no register at 100: illegal data address
            assertEquals("00 04 00 00 00 03 01 83 02",
                exchange(master, bytes("00 04 00 00 00 06 01 03 00 64 00 01"), 9));
            // unit 9 is unknown
            assertEquals("00 05 00 00 00 03 09 83 0A",
                exchange(master, bytes("00 05 00 00 00 06 09 03 00 00 00 01"), 9));
            assertTrue(trace.stream().anyMatch(line -> line.startsWith("S101 ")));
        }
    }

    @Test
    void rtu() throws IOException
    {
        try (Socket master = serve(new RtuCodec(), false))
        {
            assertNoReply(master, bytes("01 03 00 00 00 01 84 0B"));
            assertEquals("01 03 02 12 34 B5 33",
                exchange(master, bytes("01 03 00 00 00 01 84 0A"), 7));
        }
    }

    @Test
    void ascii() throws IOException
    {
        try (Socket master = serve(new AsciiCodec(), false))
        {
            assertNoReply(master, ":010300000001FA\r\n".getBytes(StandardCharsets.US_ASCII));
            byte[] reply = bytes(exchange(master,
                ":010300000001FB\r\n".getBytes(StandardCharsets.US_ASCII), 15));
            assertEquals(":0103021234B4\r\n", new String(reply, StandardCharsets.US_ASCII));
        }
    }
}
