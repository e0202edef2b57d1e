package app.model;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * The run state: "runslaves" (slave simulation running) and "servemasters"
 * (masters being served), Boolean properties fired on the event dispatch thread.
 */
public class RunState
{
	static transient PropertyChangeSupport changeSupport = null;
	private static volatile boolean runSlaves = false;
	private static volatile boolean serveMasters = false;

	public RunState()
	{
		if (changeSupport == null)
		{
			changeSupport = new PropertyChangeSupport(this);
		}
	}

	public static void subscribe(PropertyChangeListener pcl){changeSupport.addPropertyChangeListener(pcl);}
	public static void register(String name, PropertyChangeListener pcl){changeSupport.addPropertyChangeListener(name, pcl);}

	public final boolean isSlavesBusy(){return runSlaves;}
	public final boolean isMastersBusy(){return serveMasters;}
	public final void setServeMasters(boolean b){setProperty("servemasters", Boolean.valueOf(b));}

	public final void setProperty(String name, Object newVal)
	{
		Object val = Boolean.valueOf(((Boolean)newVal).booleanValue()); // the listeners compare with Boolean.TRUE / FALSE
		if (name.equals("runslaves")) runSlaves = ((Boolean)val).booleanValue();
		else if (name.equals("servemasters")) serveMasters = ((Boolean)val).booleanValue();
		if (!EventQueue.isDispatchThread())
		{
			SwingUtilities.invokeLater(new ChangeEventTask(changeSupport, name, val));
		} else
		{
			changeSupport.firePropertyChange(name, null, val);
		}
	}

	@Override
	public String toString(){return "RunState";}
}
