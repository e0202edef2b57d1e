package server;

import app.model.ModbusSettings;
import app.ui.AppContext;
import app.ui.DeferredCallTask;
import app.ui.FrontEnd;

import app.util.ThreadErrorHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * {@code ServerListenerThread} extends {@link Thread} and acts as the accept loop
 * for the MODBUS TCP server.
 *
 * <p>The loop exits when either:
 * <ul>
 *   <li>{@link FrontEnd#isStopRequested()} returns {@code true}
 *       ({@link #stopped} is then set), or</li>
 *   <li>A fatal {@link IOException} occurs on the {@link ServerSocket}.</li>
 * </ul>
 *
 * <p>For each accepted socket a {@link ClientConnection} is constructed,
 * started as a daemon thread and registered in {@code clientThreads}.
 * On exit, {@link #pruneDeadClients()} waits (for up to 10 seconds) until
 * the finished client threads have been removed, the server socket is
 * closed, and the stop reason is passed to the EDT in a
 * {@link DeferredCallTask}.
 *
 * @see ClientConnection
 * @see app.model.ModbusSettings#getSocketHost
 * @see app.model.ModbusSettings#getSocketPort
 */
public class ServerListenerThread extends Thread {

    // -----------------------------------------------------------------------
    // Instance fields
    // -----------------------------------------------------------------------

    /**
     * Active client-connection threads for this listener.
     */
    private ArrayList clientThreads;

    /** The server socket on which this thread listens. */
    private ServerSocket serverSocket;

    /** The application context passed to each client connection. */
    private AppContext context;
    /** The main application frame. */
    private JFrame frame;

    /** The main application frame as a {@link FrontEnd}. */
    private FrontEnd window;
    private Object lock;

    /**
     * The error message describing why the server stopped.
     */
    private String errorText;

    /**
     * Set when the loop stops because {@link FrontEnd#isStopRequested()}
     * returned {@code true}.
     */
    private boolean stopped = false;


    /**
     * Constructs a new {@code ServerListenerThread}.
     *
     * @param name         a name for this thread (not used)
     * @param frame        the main application frame
     * @param context      the application context
     */
    public ServerListenerThread(String name, JFrame frame,AppContext context) {
        super();
        this.clientThreads = new ArrayList();
        this.serverSocket = null;
        this.frame=frame;
        this.window = (FrontEnd)frame;
        this.errorText = "";
        this.lock=new Object();
        this.context=context;

        setUncaughtExceptionHandler(
                new ThreadErrorHandler(context));
    }

    // -----------------------------------------------------------------------
    // run — accept loop
    // -----------------------------------------------------------------------

    /**
     * Opens a MODBUS TCP {@link ServerSocket} and enters the accept loop, creating
     * a {@link ClientConnection} for each incoming connection.
     */
    @Override
    public void run() {
        Socket clientSocket = null;
        ModbusSettings sets;

        sets = AppContext.getProperties();
        try {
            // Create the server socket bound to the configured port.
            // If a host is specified, bind only to that interface;
            // otherwise bind to all available interfaces.
            if (sets.getSocketHost().equals("")) {
                this.serverSocket =
                    new ServerSocket(
                                     sets.getSocketPort(),
                                     5  /* backlog */
                                    );
            } else {

                this.serverSocket = new ServerSocket(
                                                     sets.getSocketPort(),
                                                     5,
                                                     InetAddress.getByName
                                                     (sets.getSocketHost())
                                                    );
            }


            // Accept loop: block on each incoming TCP connection
            while (true) {
                // Stop if the application has requested server shutdown
                if (FrontEnd.isStopRequested()) {
                    stopped = true;
                    return;
                }

                // Set a short timeout so the loop can periodically check the stop flag
                serverSocket.setSoTimeout(200);



                try {
                    // Block until a client connects or the timeout elapses
                    clientSocket = serverSocket.accept();
                } catch (InterruptedIOException ioe) {
                    continue;  // timeout: no client arrived, re-check stop flag

                } catch (IOException ioe) {
                    throw ioe;  // fatal socket error: record and exit
                }

                try {
                    // Create a new ClientConnection object to wrap the newly
                    // accepted socket
                    ClientConnection
                        conn=new ClientConnection(frame,clientSocket,context,lock);

                    // Start each connection-handler thread independently
                    conn.setDaemon(true);

                    conn.start();

                    // Register the new connection in the active-clients list
                    this.clientThreads.add(conn);


                } catch(IOException ioe) {

                    this.closeQuietly(clientSocket);

                    window.getStatusBar().showError(messageOf(ioe));
                }

            }

        } catch (IOException e) {
            // Record the error message
            errorText="Socket Connection Error:\n"+messageOf(e);
        } finally {
            // Wait for the connection-handler threads to finish
            this.pruneDeadClients();
            this.closeQuietly(serverSocket);

            assert stopped || !errorText.equals("");

            SwingUtilities.invokeLater(
                            new DeferredCallTask(errorText,
                                            "servemasters",
                                            new Boolean(false),
                                            AppContext.getRunState(), context)
                                         );


        }
    }

    private static String messageOf(Exception e) {
        return e.getMessage()!=null? e.getMessage() : "";
    }

    /**
     * Close a socket or server socket, suppressing any {@link IOException}
     * that may be thrown.
     *
     * @param sock  the socket to close; {@code null} is silently ignored
     */
    private synchronized void closeQuietly(Object sock) {
        try {
            if (sock == null) {
                return;
            }
            if (sock instanceof ServerSocket) {
                ((ServerSocket)sock).close();

            } else if (sock instanceof Socket) {

                ((Socket)sock).close();

            }
        } catch (IOException e) {
            // Suppress close errors — the socket may have already been closed
        }
    }

    /**
     * Remove dead {@link ClientConnection} threads from
     * {@link #clientThreads}.
     *
     * <p>For up to 10 seconds, while the list is not empty, this method
     * repeatedly walks the client-threads list and removes any thread whose
     * {@link #isAlive()} returns {@code false}.</p>
     */
    private void pruneDeadClients() {
        Iterator iterator;
        ClientConnection client;

        long timestart = System
                .currentTimeMillis();
        long timeend = timestart + 10000;

        while ((timestart <= timeend) &&
               ((iterator = this.clientThreads.listIterator()).hasNext())) {
            while(iterator.hasNext()) {
                client = (ClientConnection)iterator.next();
                if (!client.isAlive()) {
                    iterator.remove();
                }
            }

            timestart = System.currentTimeMillis();
        }
    }


}
