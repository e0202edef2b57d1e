package app.model;

import app.error.ValueFormatException;
import app.ui.AppContext;

/**
 * A slave register, or an environment property (which has no address: -1).
 * Its value may be computed by a statement, parsed into a Condition.
 */
public class Register
{
	private int address = -1;
	private short slaveId;
	private String name = "";
	private String type = "int16";
	private String radix = "10";
	private double value;
	private boolean writeable = false;
	private String expression = "";
	private Condition condition = null;
	private Long updateTime = new Long(System.currentTimeMillis());

	public final int getAddress(){return address;}
	public final void setAddress(int a){address = a;}
	public final short getSlaveId(){return slaveId;}
	public final void setSlaveId(short s){slaveId = s;}
	public final String getName(){return name;}
	public final void setName(String s){name = s;}
	public final String getType(){return type;}
	public final void setType(String s){type = s;}
	public final String getRadix(){return radix;}
	public final void setRadix(String s){radix = s;}
	public final double getValue(){return value;}
	public final boolean isWriteable(){return writeable;}
	public final void setWriteable(boolean b){writeable = b;}
	public final String getExpression(){return expression;}
	public final void setExpression(String s){expression = s;}
	public final boolean hasExpression(){return condition != null && !expression.equals("");}
	public final void setCondition(Condition c){condition = c;}
	public final Long getUpdateTime(){return updateTime;}

	public final void setValue(double v)
	{
		value = v;
		updateTime = new Long(System.currentTimeMillis());
	}

	public final void refresh(){}

	/** The size in bytes of a value of the given type, as the register map counts it. */
	public static int toDataType(String type)
	{
		return type.equals("disc/coil") ? 0 : type.endsWith("16") ? 2 : type.equals("float64") ? 8 : 4;
	}

	/**
	 * Run the statement, and fit the result to the type of the Register.
	 * A statement whose result is null (if without else) leaves the value unchanged.
	 */
	public final void evaluate() throws ValueFormatException
	{
		if (condition == null)
		{
			return;
		}
		Number n;
		try
		{
			n = condition.scale(null);
		} catch (IllegalStateException ex)
		{
			throw new ValueFormatException(ex.getMessage(), ex);
		} catch (ArithmeticException ex)
		{
			throw new ValueFormatException(ex.getMessage(), ex);
		}
		if (n == null)
		{
			return;
		}
		double d = n.doubleValue();
		if (type.equals("float32"))
		{
			setValue((float)d);
			return;
		} else if (type.equals("float64"))
		{
			setValue(d);
			return;
		}
		if (Double.isNaN(d))
		{
			throw new ValueFormatException(AppContext.getDefaultBundle().getString("result_nan"));
		}
		if (Double.isInfinite(d))
		{
			throw new ValueFormatException(AppContext.getDefaultBundle().getString("result_infin"));
		}
		long v = n.longValue();
		if (type.equals("disc/coil")) v = (v != 0) ? 1 : 0;
		else if (type.equals("int16")) v = (short)v;
		else if (type.equals("uint16")) v = v & 0xFFFF;
		else if (type.equals("int32")) v = (int)v;
		else if (type.equals("uint32")) v = v & 0xFFFFFFFFL;
		setValue(v);
	}
}
