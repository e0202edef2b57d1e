package server;

import app.model.SlaveList;
import app.model.ModbusSettings;
import app.ui.AppContext;
import app.ui.FrontEnd;

import app.util.ThreadErrorHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import javax.swing.JFrame;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.SocketConnection;
import uk.co.norrotec.modbus.AsciiCodec;
import uk.co.norrotec.modbus.RequestFrame;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ResponsePdu;
import uk.co.norrotec.modbus.FrameCodec;
import uk.co.norrotec.modbus.RtuCodec;
import uk.co.norrotec.modbus.ModbusSession;
import uk.co.norrotec.modbus.TcpFrameCodec;

/**
 * ClientConnection — per-client MODBUS transaction handler.
 *
 * <p>This class handles exactly one connected MODBUS Master.
 * {@link ServerListenerThread} creates a new instance for each accepted TCP
 * connection and runs it in its own daemon thread.
 */
public final class ClientConnection extends Thread {

    // -----------------------------------------------------------------------
    // Instance fields
    // -----------------------------------------------------------------------

    /** Application context, used for the uncaught-exception handler. */
    private AppContext context;
    /** MODBUS packet codec (TCP, RTU or ASCII), selected from settings. */
    private FrameCodec packetCodec;
    /** Socket I/O stream wrapper. */
    private Connection stream;
    /** MODBUS slave transport for this client connection. */
    private ModbusSession transport;
    /** The client socket accepted by {@link ServerListenerThread}. */
    private Socket socket;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Create and initialise a new client connection handler.
     *
     * @param frame       the main application frame
     * @param client      the client socket accepted by {@link ServerListenerThread}
     * @param appContext  the application context
     * @param temp        an object supplied by the listener (not used)
     * @throws IOException if the socket connection cannot be set up
     */
    public ClientConnection(final JFrame frame, final Socket client, AppContext appContext,Object temp)
            throws IOException {
        FrameCodec codec;        // MODBUS packet codec (TCP, RTU, or ASCII)
        ModbusSettings sets;
        String packetType;

        socket = client;
        context = appContext;

        // Select the MODBUS packet format to match the configured packet type
        sets = AppContext.getProperties();
        packetType = sets.getPacketType();

        if (packetType.equals("TCP")) {
            codec = new TcpFrameCodec();      // TCP/IP packet
        } else if (packetType.equals("RTU")) {
            codec = new RtuCodec();      // binary serial packet
        } else if (packetType.equals("ASCII")) {
            codec = new AsciiCodec();    // ASCII serial packet
        } else {
            throw new IllegalArgumentException("Unknown Packet" + packetType);
        }
        this.packetCodec = codec;

        try {
            stream = new SocketConnection(client);
        } catch (final IOException e) {
            throw e;
        }

        // Create the MODBUS slave transport for this connection
        transport = new ModbusSession(
                            stream,
                            packetCodec,
                            true,
                            null
                           );
        transport.setLog(AppContext.getTraceLog());

        setUncaughtExceptionHandler(
            new ThreadErrorHandler(context)
            );
    } // end constructor

    // -----------------------------------------------------------------------
    // run()
    // -----------------------------------------------------------------------

    /**
     * Main receive-process-reply loop.
     *
     * <ul>
     *   <li>{@link ModbusSession#receive()} blocks on the socket until a
     *       complete MODBUS request arrives.</li>
     *   <li>{@link SlaveList#getRequestHandler()} processes the
     *       request and returns the response; a {@link ModbusException}
     *       is turned into an error response.</li>
     *   <li>{@link ModbusSession#respond(ResponsePdu)} sends the response
     *       back to the client.</li>
     * </ul>
     *
     * The loop exits on:
     * <ul>
     *   <li>The thread being interrupted.</li>
     *   <li>An {@link InterruptedException}.</li>
     *   <li>{@link FrontEnd#isStopRequested()} returning {@code true}.</li>
     *   <li>An {@link IOException} other than an
     *       {@link InterruptedIOException}.</li>
     * </ul>
     * The socket is closed on exit.
     */
    @Override
    public final void run() {
        RequestFrame requestMsg;   // parsed incoming request from the client
        ResponsePdu responseMsg;   // response object to send back to the client

        try {
            while (true) {
                try {
                    // Exit if this thread has been interrupted or serving is to stop
                    if (this.isInterrupted() || FrontEnd.isStopRequested()) {
                        return;
                    }

                    // Block until a complete request arrives
                    requestMsg = transport.receive();

                    // Process the request; a ModbusException is converted
                    // to an error response
                    try {
                        responseMsg = SlaveList.getRequestHandler().dispatch(requestMsg);
                    } catch (final ModbusException modbusException) {
                        responseMsg = requestMsg.createErrorResponse(modbusException);
                    }

                    // Send the response back to the client
                    transport.respond(responseMsg);

                } catch (final InterruptedException interruptedException) {
                    return;   // thread interrupted — exit loop
                } catch (final InterruptedIOException ioTimeout) {
                    // Interrupted I/O: loop back to check the interruption flag.
                } catch (final IOException ioException) {
                    // Connection reset or read failure — exit loop
                    return;
                }
            }
        } finally {
            this.closeSocket(socket);
        }
    } // end run

    // -----------------------------------------------------------------------
    // closeSocket()
    // -----------------------------------------------------------------------

    /**
     * Close the client socket if it is not {@code null}.
     *
     * <p>Called from {@link #run()}'s {@code finally} block.
     *
     * @param sock  the socket to close; may be {@code null}
     */
    private synchronized void closeSocket(final Socket sock) {
        try {
            if (sock != null) {
                sock.close();
            }
        } catch (final IOException e) {
            // Suppress close errors — the socket may already be closed
        }
    } // end closeSocket
}
