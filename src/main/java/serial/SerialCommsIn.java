package serial;

import app.ui.AppContext;
import app.ui.DeferredCallTask;
import app.ui.FrontEnd;

import handlers.ThreadErrorHandler;

import app.model.EntryStore;
import app.model.ModbusSettings;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import uk.co.norrotec.modbus.A;
import uk.co.norrotec.modbus.e_2;
import uk.co.norrotec.modbus.h_2;
import uk.co.norrotec.modbus.j_2;
import uk.co.norrotec.modbus.k_2;
import uk.co.norrotec.modbus.o;
import uk.co.norrotec.modbus.r;
import uk.co.norrotec.modbus.v;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.io.b_2;

/**
 * Monitor a serial port and handles master's messages serially
 */
public class SerialCommsIn extends Thread
{
	/** Serial connection object */
	private SerialConnection port;

	/** Connection that reads requests and writes responses */
	private k_2 connection;

	/** Message packet handler */
	private h_2 packetHandler;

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

		ModbusSettings settings = AppContext.getSettings();
		if (settings.getPacketType().equals("TCP"))
			packetHandler = new j_2();
		else if (settings.getPacketType().equals("RTU"))
			packetHandler = new e_2();
		else if (settings.getPacketType().equals("ASCII"))
			packetHandler = new r();
		else
			throw new IllegalArgumentException("Unknown Packet" + settings.getPacketType());

		this.app = app;

		FrontEnd.setSerialConnection(port);

		try
		{
			String rts = AppContext.getSettings().getRts();

			if (rts.equals("High"))
				port.a("high");
			else if (rts.equals("Flow Control"))
				port.a("flow");
			else if (rts.equals("RS485"))
				port.a("rs485");
			else
				throw new IllegalArgumentException();
		}
		catch (IOException e)
		{
			throw e;
		}

		connection = new k_2(port, packetHandler, false, null);
		connection.a(AppContext.getTracer());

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
					if (FrontEnd.isServing())
					{
						stopped = true;
						break;
					}

					v request = connection.a();
					o response;
					try
					{
						response = EntryStore.getRequestHandler().a(request);
					}
					catch (A e)
					{
						response = request.a(e);
					}
					connection.a(response);
				}
				catch (InterruptedException e)
				{
					stopped = true;
					break;
				}

				catch (InterruptedIOException e)
				{
				}
				catch (b_2 e)
				{
				}
				catch (IOException e)
				{
					lastError = e.getMessage();
					if (lastError == null || lastError.equals(""))
						lastError = "I/O error";
					break;
				}
			}
		}
		finally
		{
			closePort();
			assert (stopped || !lastError.equals(""));
			SwingUtilities.invokeLater(new DeferredCallTask(lastError,
				"servemasters", new Boolean(false), AppContext.getActionTarget(),
					app));
		}
	}

	/** Close port if it is open */
	private synchronized void closePort()
	{
		if (port != null)
		{
			port.c();
			port = null;
			FrontEnd.getSlaveServer().c();
		}
	}
}
