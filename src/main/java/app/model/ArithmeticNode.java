package app.model;

/**
 * ARITHMETIC NODE
 * Applies an optional sign and an optional + or - operator
 * to the value of the first node.
 */

public final class ArithmeticNode extends BaseCondition implements Condition
{
	private Operator signOperator;	// + or -
	private Operator binaryOperator;

	/**
	 * Constructor to make an Arithmetic node
	 */
	public ArithmeticNode(TermNode first, Operator sign)
	{
		super(first,null);
		signOperator = sign;
		binaryOperator = null;
	}

	public final void setBinaryOperator(Operator op){binaryOperator = op;}

	/**
	 * Return Long if no doubles present, otherwise return Double.
	 * Apply the operation implied by binaryOperator to the resulting numbers.
	 * +	Addition
	 * -	Subtraction
	 * The result is passed on to the second node, if any.
	 */
	@Override
	public final Number scale(Number val)
	{
		Number v1 = first.scale(val);
		if (binaryOperator!=null)
		{
			String typ1 = typeName(val), type2 = typeName(v1);
			if (typ1.equals("longtype") &&	//Integer or Short promoted to long
				type2.equals("longtype"))
			{
				long v = val.longValue(), rv2 = v1.longValue();
				if (signOperator!=null)
				{
					if (signOperator.symbol.equals("-"))
					{
						rv2 = -rv2;
					}
				}
				long result;
				if (binaryOperator.symbol.equals("+"))
				{
					result = v + rv2;
				} else if (binaryOperator.symbol.equals("-"))
				{
					result = v - rv2;												
				} else throw new IllegalArgumentException();
				val = new Long(result);
			} else if (typ1.equals("doubletype") ||
				type2.equals("doubletype"))
			{//convert both to doubles
				double v = val.doubleValue(), rv2 = v1.doubleValue();
				if (signOperator!=null)
				{
					if (signOperator.symbol.equals("-"))
					{
						rv2 = -rv2;
					}
				}
				double result;
				if (binaryOperator.symbol.equals("+"))
				{
					result = v + rv2;
				} else if (binaryOperator.symbol.equals("-"))
				{
					result = v - rv2;												
				} else throw new IllegalArgumentException();
				val = new Double(result);
			}
		} else if (signOperator!=null && signOperator.symbol.equals("-"))
		{
			if (v1 instanceof Short ||
				v1 instanceof Long ||
				v1 instanceof Integer)
			{
				val = new Long(-v1.longValue());
			} else if (v1 instanceof Float ||
				v1 instanceof Double)
			{
				val = new Double(-v1.doubleValue());
			}
		} else val = v1;
		if (second!=null)
		{
			return second.scale(val);
		}
		return val;
	}
}//end class ArithmeticNode
