/*
 * Switches serving masters over the serial port on or off: on opens the configured port and
 * starts the thread that answers the masters on it; off asks that thread to stop.
 */
package app.ui;

import java.io.IOException;

import serial.SerialCommsIn;
import serial.SerialPortOpener;

/**
 * Starts or stops serving masters over the serial port.
 */
final class ServeMastersAction {
    private FrontEnd frontEnd;
    private AppContext context;

    ServeMastersAction(FrontEnd frontEnd, AppContext context) {
        this.frontEnd = frontEnd;
        this.context = context;
    }

    /**
     * Opens the port and starts serving, or requests the serving thread to stop.
     *
     * @param on true to start serving, false to stop
     * @throws IOException if the port can't be opened or set up
     */
    final void setServing(boolean on) throws IOException {
        if (on) {
            SerialPortOpener opener = new SerialPortOpener(AppContext.getProperties().getSerialPort(), context);
            FrontEnd.setSerialOpener(opener);
            SerialCommsIn comms = null;
            try {
                comms = new SerialCommsIn(opener.getPort(), frontEnd, context);
            } finally {
                if (comms == null) {
                    opener.getPort().closePort(); // serving couldn't start: don't keep the port open
                }
            }
            FrontEnd.setSerialServer(comms);
            AppContext.getRunState().setServeMasters(true);
            comms.setDaemon(true);
            comms.start();
        } else {
            FrontEnd.requestStop(false);
            FrontEnd.getSerialServer().interrupt();
        }
    }
}
