package app.util;

import app.error.OutOfRangeException;
import app.ui.AppContext;

/**
 * Parses and checks the text of settings, register fields and CSV cells.
 * Every failure is an OutOfRangeException.
 */
public class ValueParser
{
	public ValueParser(){}

	public static String validateType(String s) throws OutOfRangeException
	{
		if (s.equals("disc/coil") || s.equals("uint16") || s.equals("int16") || s.equals("uint32") ||
			s.equals("int32") || s.equals("float32") || s.equals("float64"))
		{
			return s;
		}
		throw new OutOfRangeException(AppContext.getBundle().getString("unknowntype")+s+"]");
	}

	public static String validateRadix(String s) throws OutOfRangeException
	{
		if (s.equals("2") || s.equals("8") || s.equals("10") || s.equals("16"))
		{
			return s;
		}
		throw new OutOfRangeException(AppContext.getBundle().getString("illegalval")+s);
	}

	public static boolean parseBoolean(String s) throws OutOfRangeException
	{
		if (s.equals("true") || s.equals("false"))
		{
			return s.equals("true");
		}
		throw new OutOfRangeException(AppContext.getBundle().getString("illegalval")+s);
	}

	public static double parseDouble(String s) throws OutOfRangeException
	{
		try
		{
			return Double.parseDouble(s);
		} catch (NumberFormatException e)
		{
			throw new OutOfRangeException(AppContext.getBundle().getString("illegalval")+s, e);
		}
	}

	public static int parseInt(String s) throws OutOfRangeException
	{
		try
		{
			return Integer.parseInt(s);
		} catch (NumberFormatException e)
		{
			throw new OutOfRangeException(AppContext.getBundle().getString("illegalval")+s, e);
		}
	}

	public static short parseShort(String s) throws OutOfRangeException
	{
		try
		{
			return Short.parseShort(s);
		} catch (NumberFormatException e)
		{
			throw new OutOfRangeException(AppContext.getBundle().getString("illegalval")+s, e);
		}
	}

	public static void checkRange(int v, int min, int max) throws OutOfRangeException
	{
		if (v < min || v > max)
		{
			throw new OutOfRangeException(AppContext.getBundle().getString("num_range")+min+" - "+max);
		}
	}

	/** Letters only. */
	public static String checkName(String s) throws OutOfRangeException
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (!Character.isLetter(s.charAt(i)))
			{
				throw new OutOfRangeException(AppContext.getBundle().getString("str_name"));
			}
		}
		return s;
	}
}
