package serial;

import app.ui.AppContext;

import app.model.ModbusSettings;

import java.io.IOException;

import uk.co.norrotec.io.SerialConnection;

/**
 * Objects of this class open serial ports.
 */
public final class SerialPortOpener {

  /** Serial port connection */
  private SerialConnection port;

  /** App object */
  private AppContext app;

  /** Error message if port cannot be opened */
  private String portErrorMessage;

  /**
   * Constructor.
   * @param portPath not used; the port is taken from the settings
   * @param app reference to the AppContext
   * @throws IOException if the port cannot be opened
   */
  public SerialPortOpener(String portPath, AppContext app) throws IOException {
    this.portErrorMessage = "Can't open port: "
      + AppContext.getProperties().getSerialPort()
      + '\n'
      + "No such port, or the port is in use, or you don't\n" + "have permission to access it.\n"
      + "If the port has become available since you\n"
      + "started BrariTra, you may need to restart it.";
    this.app = app;

    /* Open the port, then apply the defined port settings. */
    port = null;
    port = new SerialConnection(AppContext.getProperties().getSerialPort());
    try {
      port.reopen();
    } catch (IOException e) {
      closeQuietly(port);
      throw new IOException(portErrorMessage);
    }
    try {
      applySettings();
    } catch (IOException e) {
      closeQuietly(port);
      throw e;
    }
  }

  /** Apply port settings recorded in the App to the port

   */
  public final synchronized void applySettings() throws IOException {
    String s;
    int speed;
    int dataBits;
    int stopBits;
    String parity;

    ModbusSettings settings = AppContext.getProperties();

    // parse the speed
    s = settings.getSpeed();
    speed = Integer.parseInt(s);
    // parse the number of data bits
    s = settings.getDataBits();
    dataBits = Integer.parseInt(s);
    // parse the number of stop bits
    s = settings.getStopBits();
    stopBits = Integer.parseInt(s);
    // parity in lower case
    s = settings.getParity().toLowerCase();
    parity = s;

    port.configure(speed, dataBits, stopBits, parity);
  }

  /**
   * Close the given port if it is not null.
   * Used for cleaning up in error situations.
   */
  private synchronized void closeQuietly(SerialConnection port) {
    if (port != null) {
      port.closePort();
    }
  }

  /**
   * Get the serial port.
   */
  public final synchronized SerialConnection getPort() {
    return port;
  }

  /**
   * Clear the handle to the port object.
   */
  public final synchronized void clearPort() {
    port = null;
  }
}
