/*
 * Checked exception that carries only a message string, with no cause.
 */
package app.error;

public final class LookupException extends Exception
{
	public LookupException(String s)
	{
		super(s);
	}
}
