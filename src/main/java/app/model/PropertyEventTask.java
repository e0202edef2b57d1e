package app.model;

/**
 * Fires a change of ModbusSettings on the event dispatch thread.
 */
final class PropertyEventTask implements Runnable
{
	private ModbusSettings source;
	private String name;
	private Object oldValue, newValue;

	PropertyEventTask(ModbusSettings source, String name, Object oldValue, Object newValue)
	{
		this.source = source;
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public final void run()
	{
		source.changeSupport.firePropertyChange(name, oldValue, newValue);
	}
}
