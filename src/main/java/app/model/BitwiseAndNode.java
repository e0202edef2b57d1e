package app.model;

public final class BitwiseAndNode extends BaseCondition implements Condition
{
	private BitOperator operator;

	public BitwiseAndNode(BaseCondition first)
	{
		super(first, null);
		operator = null;		// operator is & or null
		return;
	}

	public final void setOperator(BitOperator bo){operator = bo;}

	/**
	 * Evaluate the first node; if the operator is &, AND the incoming value
	 * with that result. The result is passed on to the second node, if any.
	 */
	@Override
	public final Number scale(Number val)
	{
		Number v1 = first.scale(val);
		Number rv;
		if (operator==null)
		{
			rv = v1;
		} else
		{
			long v = val.longValue();
			long rv2 = v1.longValue();

			long result = 0L;
			if (operator.symbol.equals("&"))
			{
				result = v & rv2;
			} else throw new IllegalArgumentException();
			rv = new Long(result);
		}
		if (second!=null)
		{
			return second.scale(rv);
		}
		return rv;
	}
}//end class BitwiseAndNode
