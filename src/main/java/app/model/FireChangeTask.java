package app.model;

/**
 * Fires a change of the SlaveData on the event dispatch thread.
 */
final class FireChangeTask implements Runnable
{
	private SlaveData source;
	private String name;
	private Object oldValue, newValue;

	FireChangeTask(SlaveData source, String name, Object oldValue, Object newValue)
	{
		this.source = source;
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public final void run()
	{
		source.fireChange(name, oldValue, newValue);
	}
}
