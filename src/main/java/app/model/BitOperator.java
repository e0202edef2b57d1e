package app.model;

/**
 * A bitwise operator: &amp;
 */
public final class BitOperator
{
	final String symbol;

	public BitOperator(String symbol){this.symbol = symbol;}
}
