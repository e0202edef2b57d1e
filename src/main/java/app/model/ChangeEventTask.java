package app.model;

import java.beans.PropertyChangeSupport;

/**
 * Fires a change of the SlaveList or the RunState on the event dispatch thread.
 */
final class ChangeEventTask implements Runnable
{
	private PropertyChangeSupport support;
	private String name;
	private Object newValue;

	ChangeEventTask(PropertyChangeSupport support, String name, Object newValue)
	{
		this.support = support;
		this.name = name;
		this.newValue = newValue;
	}

	@Override
	public final void run()
	{
		support.firePropertyChange(name, null, newValue);
	}
}
