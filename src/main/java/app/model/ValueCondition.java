package app.model;

/**
 * RELATIONAL NODE
 * Compares the values of two numeric expressions with one of
 * &lt; &lt;= &gt; &gt;= == = != &lt;&gt;
 * Longs are compared as longs, otherwise both are compared as doubles.
 */
public final class ValueCondition extends BaseCondition implements Condition
{
	private String relop;

	public ValueCondition(Condition left, String relop, Condition right)
	{
		super(left, null);
		this.second = right;
		this.relop = relop;
	}

	@Override
	public final boolean evaluate()
	{
		Number v1 = first.scale(null), v2 = second.scale(null);
		int cmp;
		if (typeName(v1).equals("longtype") && typeName(v2).equals("longtype"))
		{
			cmp = Long.compare(v1.longValue(), v2.longValue());
		} else
		{
			cmp = Double.compare(v1.doubleValue(), v2.doubleValue());
		}
		if (relop.equals("<")) return cmp < 0;
		if (relop.equals("<=")) return cmp <= 0;
		if (relop.equals(">")) return cmp > 0;
		if (relop.equals(">=")) return cmp >= 0;
		if (relop.equals("==") || relop.equals("=")) return cmp == 0;
		if (relop.equals("!=") || relop.equals("<>")) return cmp != 0;
		throw new IllegalArgumentException();
	}
}//end class ValueCondition
