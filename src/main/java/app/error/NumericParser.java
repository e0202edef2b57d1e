package app.error;

import app.model.Register;
import app.ui.AppContext;

import java.util.ResourceBundle;

public final class NumericParser {
	
    /*
     * Parse value as a number of the register's type. If it cannot be
     * parsed or is out of range we throw an exception with a suitable
     * message.
     */

    public static double parseValue(Register register, String value,
				    String radixtext)
	throws InvalidValueException {
	ResourceBundle rb = AppContext.getBundle();
	String id;
	String type = register.getType();
	double d = 0.0;
	/* Used only to build exception message */
	String range = "";
	int radix = 0;

	try {
	    radix = Integer.parseInt(radixtext);
	} catch (NumberFormatException e) {
	    throw new InvalidValueException("invalid radix [" + radixtext
							  + "]]");
	}

	try {
	    if (type.equals("disc/coil")) {
		range = "[Discrete/Coil: " + rb.getString("num_dcrange") + "]";

		byte result;
		result = Byte.parseByte(value);

		if (result < 0 || result > 1)
		    throw new NumberFormatException();
		else
		    return result;
	    } else if (type.equals("uint16")) {
		range = "[uint16: " + rb.getString("num_unshrtrange") + "]";
		d = Long.parseLong(value, radix);
		checkUnsignedRange(d, type);
		return d;
	    } else if (type.equals("uint32")) {
		range = "[uint32: " + rb.getString("num_unirange") + "]";
		d = Long.parseLong(value, radix);
		checkUnsignedRange(d, type);
		return d;
	    } else if (type.equals("int16")) {
		range = "[int16: " + rb.getString("num_shrtrange") + "]";
		d = Short.parseShort(value, radix);
		return d;
	    } else if (type.equals("int32")) {
		range = "[int32: " + rb.getString("num_intrange") + "]";
		d = Integer.parseInt(value, radix);
		return d;
	    } else if (type.equals("float32")) {
		range = "[float32: " + rb.getString("num_fltrange") + "]";
		d = Float.parseFloat(value);
		if (Double.isInfinite(d))
		    throw new NumberFormatException();
		return d;
	    } else if (type.equals("float64")) {
		range = "float64 [" + rb.getString("num_dblrange") + "]";
		d = Double.parseDouble(value);
		if (Double.isInfinite(d))
		    throw new NumberFormatException();
		return d;
	    } else
		throw new IllegalArgumentException("Unknown type" + type);
	} catch (NumberFormatException e) {
	    id = ("valval");
	    throw new InvalidValueException(rb.getString(id) + range);
	}
    }

    /*
     * Signed types have range checking done by the parseValue method.
     */
    private static void checkUnsignedRange(double d, String type) {
	if (type.equals("uint16")) {
	    if (d < 0)
		throw new NumberFormatException();
	    if (d > 65535)
		throw new NumberFormatException();
	} else if (type.equals("uint32")) {
	    if (d < 0)
		throw new NumberFormatException();
	    if (d > 4294967295L)
		throw new NumberFormatException();
	}
    }

    /*
     * Only checked when radix is DECIMAL and type signed: throws if d
     * exceeds the maximum of "type". Other cases are not checked.
     */
    public static void checkSignedRange(double d, String type, int radix)
	throws OutOfRangeException {
	if (type.equals("int16") && radix == 10) {
	    if (d > Short.MAX_VALUE)
		throw new OutOfRangeException("");
	    else
		return;
	} else if (type.equals("int32") && radix == 10) {
	    if (d > Integer.MAX_VALUE)
		throw new OutOfRangeException("");
	    else
		return;
	} else
	    return;
    }
}
