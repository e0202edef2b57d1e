package app.model;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * The run state: "runslaves" (slave simulation running) and "servemasters"
 * (masters being served), Boolean properties fired on the event dispatch thread.
 */
public class EventBus implements ComboSource
{
	static transient PropertyChangeSupport changeSupport = null;
	private static volatile boolean runSlaves = false;
	private static volatile boolean serveMasters = false;

	public EventBus()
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
	public final void setSlaveMode(boolean b){setProperty("servemasters", Boolean.valueOf(b));}

	@Override
	public final void setProperty(String name, Object newVal)
	{
		Object val = Boolean.valueOf(((Boolean)newVal).booleanValue()); // the listeners compare with Boolean.TRUE / FALSE
		if (name.equals("runslaves")) runSlaves = ((Boolean)val).booleanValue();
		else if (name.equals("servemasters")) serveMasters = ((Boolean)val).booleanValue();
		if (!EventQueue.isDispatchThread())
		{
			SwingUtilities.invokeLater(() -> changeSupport.firePropertyChange(name, null, val));
		} else
		{
			changeSupport.firePropertyChange(name, null, val);
		}
	}

	@Override
	public final Object getProperty(String name){return null;}
	@Override
	public final int getCount(){return 0;}
	@Override
	public final ArrayList getItems(){return null;}
	@Override
	public final Object getItem(String key){return null;}
	@Override
	public final String getSelectedItem(){return "";}
	@Override
	public final void selectItem(String key){}

	@Override
	public String toString(){return "RunState";}
}
