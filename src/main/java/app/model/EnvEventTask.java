package app.model;

/**
 * Fires a change of the EnvironmentList on the event dispatch thread.
 */
final class EnvEventTask implements Runnable
{
	private EnvironmentList source;
	private String name;
	private Object oldValue, newValue;

	EnvEventTask(EnvironmentList source, String name, Object oldValue, Object newValue)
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
