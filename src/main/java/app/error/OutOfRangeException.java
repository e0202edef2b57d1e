/*
 * Checked exception, optionally with message and cause; NumericParser.checkSignedRange throws it
 * with an empty message.
 */
package app.error;

public final class OutOfRangeException extends Exception
{
	public OutOfRangeException()
	{
	}
	public OutOfRangeException(String s)
	{
		super(s);
	}

	public OutOfRangeException(String string, Exception e) {
		super(string, e);
	}
}
