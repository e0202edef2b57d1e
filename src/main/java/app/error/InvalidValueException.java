/*
 * Checked exception with a message, thrown by NumericParser.parseValue for rejected input.
 */
package app.error;

public final class InvalidValueException extends Exception
{
	public InvalidValueException(String s)
	{
		super(s);	
	}
}
