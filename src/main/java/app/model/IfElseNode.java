package app.model;

/**
 * IfElse NODE--tree has form:
 * <OrExp>|((IfExp)
 * 				(ThenExp)
 * 				[ElseExp])
 * Derived from BaseCondition, which has an OR node as the <b>first</b>
 * 
 */

public final class IfElseNode extends BaseCondition implements Condition
{
	private BaseCondition thenNode;
	private BaseCondition elseNode;

	public IfElseNode(OrCondition n)
	{
		super(n,null);
		thenNode = null;
		elseNode = null;
		return;
	}

	public final void setThen(BaseCondition n){thenNode = n;}
	public final void setElse(BaseCondition n){elseNode = n;}

	/**
	 * If the condition of the first node holds, return the value of the then node,
	 * else the value of the else node, or null if there is none.
	 */
	@Override
	public final Number scale(Number val)
	{
		if (first.evaluate())
		{
			return thenNode.scale(null);//not val!
		} else if (elseNode!=null)
		{
			return elseNode.scale(null);//not val!
		}
		return null;
	}
}//end class IfElseNode
