package app.model;

/**
 * An arithmetic operator: + - * /
 */
public final class Operator
{
	final String symbol;

	public Operator(String symbol){this.symbol = symbol;}
}
