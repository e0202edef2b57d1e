package app.model;

/**
 * TERM NODE
 * Applies an optional * or / operator to the incoming value and the value
 * of the first node (a factor). Long if no doubles present, otherwise Double.
 * The result is passed on to the second node, if any.
 */
public final class TermNode extends BaseCondition implements Condition
{
	private Operator operator;	// * or / or null

	public TermNode(Condition first, Operator op)
	{
		super(first, null);
		operator = op;
	}

	@Override
	public final Number scale(Number val)
	{
		Number v1 = first.scale(val);
		Number rv = v1;
		if (operator != null)
		{
			if (typeName(val).equals("longtype") && typeName(v1).equals("longtype"))
			{
				long v = val.longValue(), rv2 = v1.longValue();
				if (operator.symbol.equals("*")) rv = new Long(v * rv2);
				else if (operator.symbol.equals("/")) rv = new Long(v / rv2);
				else throw new IllegalArgumentException();
			} else
			{
				double v = val.doubleValue(), rv2 = v1.doubleValue();
				if (operator.symbol.equals("*")) rv = new Double(v * rv2);
				else if (operator.symbol.equals("/")) rv = new Double(v / rv2);
				else throw new IllegalArgumentException();
			}
		}
		if (second != null)
		{
			return second.scale(rv);
		}
		return rv;
	}
}//end class TermNode
