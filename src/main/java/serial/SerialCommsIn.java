/*
 * Runs a thread that serves Modbus master requests over a serial port. The constructor picks a
 * frame codec from the configured packet type and sets the port's RTS mode, then wraps the port
 * and codec in a session. The run loop receives a request, dispatches it to the slave request
 * handler and sends back the result or an error response. It stops on a stop request, on
 * interruption or on an I/O error; the port is then closed and a deferred task is queued on the
 * Swing thread with the last error.
 */
package serial;

import app.ui.AppContext;
import app.ui.DeferredCallTask;
import app.ui.FrontEnd;

import app.util.ThreadErrorHandler;

import app.model.SlaveList;
import app.model.ModbusSettings;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.RtuCodec;
import uk.co.norrotec.modbus.FrameCodec;
import uk.co.norrotec.modbus.TcpFrameCodec;
import uk.co.norrotec.modbus.ModbusSession;
import uk.co.norrotec.modbus.ResponsePdu;
import uk.co.norrotec.modbus.AsciiCodec;
import uk.co.norrotec.modbus.RequestFrame;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.io.HelpException;

/**
 * Monitor a serial port and handles master's messages serially
 */
public class SerialCommsIn extends Thread
{
	/** Serial connection object */
	private SerialConnection port;

	/** Connection that reads requests and writes responses */
	private ModbusSession connection;

	/** Message packet handler */
	private FrameCodec packetHandler;

	/** Error message for output on termination of thread */
	private String lastError = "";

	/** boolean denoting if the thread has been stopped */
	private boolean stopped = false;

	private AppContext app;

	@SneakyThrows
	public SerialCommsIn(SerialConnection port, JFrame frame,
		AppContext app)
	{
		this.port = port;
		lastError = "";

		ModbusSettings settings = AppContext.getProperties();
		// The packet type must be exactly "TCP", "RTU" or "ASCII"; any other value aborts
		// construction before any port setup.
		if (settings.getPacketType().equals("TCP"))
			packetHandler = new TcpFrameCodec();
		else if (settings.getPacketType().equals("RTU"))
			packetHandler = new RtuCodec();
		else if (settings.getPacketType().equals("ASCII"))
			packetHandler = new AsciiCodec();
		else
			throw new IllegalArgumentException("Unknown Packet" + settings.getPacketType());

		this.app = app;

		FrontEnd.setSerialConnection(port);

		try
		{
			String rts = AppContext.getProperties().getRts();

			// An unrecognised RTS setting throws IllegalArgumentException, which the IOException
			// handler below does not catch.
			if (rts.equals("High"))
				port.setRtsMode("high");
			else if (rts.equals("Flow Control"))
				port.setRtsMode("flow");
			else if (rts.equals("RS485"))
				port.setRtsMode("rs485");
			else
				throw new IllegalArgumentException();
		}
		catch (IOException e)
		{
			// @SneakyThrows lets this checked exception leave a constructor that declares no
			// throws clause.
			throw e;
		}

		connection = new ModbusSession(port, packetHandler, false, null);
		connection.setLog(AppContext.getTraceLog());

		setUncaughtExceptionHandler(new ThreadErrorHandler(app));
	}

	/**
	 * toString method
	 */
	@Override
	 public String toString()
	{
	  return ("SerialCommsIn");
	}

	/**
	 * Thread run method
	 */
	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				Thread.yield();

				try
				{
					// Checked only between requests, so a stop takes effect after the current
					// receive returns or throws.
					if (FrontEnd.isStopRequested())
					{
						stopped = true;
						break;
					}

					RequestFrame request = connection.receive();
					ResponsePdu response;
					try
					{
						response = SlaveList.getRequestHandler().dispatch(request);
					}
					catch (ModbusException e)
					{
						// A dispatch failure is answered to the master as an error response and
						// does not end the loop.
						response = request.createErrorResponse(e);
					}
					connection.respond(response);
				}
				catch (InterruptedException e)
				{
					// Interruption counts as a requested stop, so lastError stays empty.
					stopped = true;
					break;
				}

				catch (InterruptedIOException e)
				{
				}
				catch (HelpException e)
				{
				}
				catch (IOException e)
				{
					lastError = e.getMessage();
					// A null or empty message is replaced so the deferred task always gets a
					// non-empty error text.
					if (lastError == null || lastError.equals(""))
						lastError = "I/O error";
					break;
				}
			}
		}
		finally
		{
			closePort();
			// Expects that a normal loop exit has set either stopped or a non-empty lastError.
			assert (stopped || !lastError.equals(""));
			SwingUtilities.invokeLater(new DeferredCallTask(lastError,
				"servemasters", new Boolean(false), AppContext.getRunState(),
					app));
		}
	}

	/** Close port if it is open */
	private synchronized void closePort()
	{
		if (port != null)
		{
			// Nulling the field makes a repeat call do nothing, and the opener's handle is cleared
			// so it no longer holds the closed port.
			port.closePort();
			port = null;
			FrontEnd.getSerialOpener().clearPort();
		}
	}
}
