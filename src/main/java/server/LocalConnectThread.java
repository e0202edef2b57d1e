package server;

import app.ui.AppContext;
import app.ui.DeferredCallTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Holds a connection to {@code localhost} on the configured socket port.
 *
 * <p>Execution sequence:</p>
 * <ol>
 *   <li>Open a {@link Socket} to {@code localhost:socketport}, reading the
 *       port from {@link app.model.ModbusSettings#getSocketPort}.</li>
 *   <li>Repeatedly send a 4-byte packet and wait for a reply, until the
 *       thread is interrupted, the other end closes the connection, or an
 *       I/O error occurs.</li>
 *   <li>Close the socket and streams, and pass the reason for stopping to
 *       the EDT in a {@link DeferredCallTask}.</li>
 * </ol>
 *
 * @see app.model.ModbusSettings
 */
public class LocalConnectThread extends Thread {

    // -----------------------------------------------------------------------
    // Instance fields
    // -----------------------------------------------------------------------

    /** Set when the other end has closed the connection. */
    private boolean peerClosed = false;

    /** The reason the connection ended. */
    private String disconnectReason = null;

    /** Never set to {@code true} in this class. */
    private boolean stopRequested = false;

    /** Input stream of the socket. */
    private InputStream input = null;

    /** Output stream of the socket. */
    private OutputStream output = null;
    private Socket socket=null;
    private AppContext context;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Construct the thread.
     * The {@link AppContext} parameter is assigned to
     * the {@code this.context} field.
     *
     * @param name              thread name label (not used)
     * @param frame             the main application frame (not used)
     * @param context           the {@link AppContext} passed to the
     *                          deferred task on exit
     */
    public LocalConnectThread(String name,
                       JFrame frame,AppContext context) {

        input = null;
        output = null;
        socket=null;

        this.context = context;
    }

    // -----------------------------------------------------------------------
    // run
    // -----------------------------------------------------------------------

    /**
     * Connection loop.
     */
    @Override
    public void run() {
        byte[] b1 = { 3, 4, 5, 6 };    // 4-byte packet, also used as the read buffer
        int handshakeResponse;  // number of bytes read, or -1 at end of stream
        try {
            try {
                // Connect to the configured local port
                socket = new Socket(
                        "localhost",
                        AppContext.
                        getProperties()
                        .getSocketPort());

                // Obtain raw streams for low-level two-way exchange
                this.input  = socket.getInputStream();
                this.output = socket.getOutputStream();

                // ----------------------------------------------------------
                // Send/receive loop:
                // ----------------------------------------------------------
                while (true) {
                    if (this.isInterrupted()) {
                        throw new InterruptedIOException();
                    }

                    // Send the 4-byte packet
                    this.output.write(b1);

                    // Wait for a reply, polling once a second so an interrupt is noticed
                    while (true) {

                        this.socket.setSoTimeout(1000);

                        try {
                            handshakeResponse = input.read(b1);

                            if (handshakeResponse <= 0) {
                                if (handshakeResponse != -1) {
                                    continue;
                                }
                                this.peerClosed = true;
                            }
                        } catch (InterruptedIOException e1) {
                            // Timeout: stop only if the thread was interrupted.
                            if (isInterrupted()) {
                                throw new InterruptedIOException();
                            }
                            continue;
                        }
                        if (this.peerClosed) {
                            this.disconnectReason = "Other end closed";
                            return;
                        }
                        break;
                    }

                }
            } catch (InterruptedIOException e1) {
                this.disconnectReason =
                        "Disconnecting as requested";
            } catch (IOException e1) {
                // Map a null message to an empty string before storing it
                if (e1.getMessage() == null) {
                    this.disconnectReason = "";
                } else {
                    this.disconnectReason = e1.getMessage();
                }
            }
        } finally {
            // --------------------------------------------------------------
            // Cleanup: close the socket and streams, then enqueue a
            // deferred task on the EDT carrying the disconnect reason.
            // A failure while closing skips the deferred task.
            // --------------------------------------------------------------
            try {
                if (socket != null) {
                    socket.close();
                }
                if (this.input != null) {
                    input.close();
                }
                if (this.output != null) {
                    output.close();
                }

                assert disconnectReason != null;

                SwingUtilities.invokeLater(
                        new DeferredCallTask(this.
                                            disconnectReason,
                                            "servemasters",
                                            new Boolean(false),
                                            AppContext.getRunState(), context)

                );
            } catch (IOException ex) {
            }
        }
    }
}
