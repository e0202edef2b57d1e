/*
 * Checked exception whose only content is the message passed in.
 */
package app.error;

public final class TypeException extends Exception
{
	public TypeException(String ex)
	{
		super(ex);	
	}	
}
