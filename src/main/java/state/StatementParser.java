package state;

import app.error.SyntaxException;
import app.error.TypeException;
import app.model.AndCondition;
import app.model.ArithmeticNode;
import app.model.BaseCondition;
import app.model.BitOperator;
import app.model.BitwiseAndNode;
import app.model.Condition;
import app.model.IfElseNode;
import app.model.OperandNode;
import app.model.Operator;
import app.model.OrCondition;
import app.model.TermNode;
import app.model.ValueCondition;
import app.ui.AppContext;

/**
 * Parses the statement of a register or environment property into a tree of Conditions:
 * <pre>
 * statement := 'if' or 'then' num ['else' num] | num
 * or    := and {'or' and}         and  := rel {'and' rel}      rel := num relop num
 * relop := &lt; | &lt;= | &gt; | &gt;= | == | = | != | &lt;&gt;
 * num   := arith {'&amp;' arith}    arith := [+|-] term {(+|-) [+|-] term}
 * term  := factor {(*|/) factor}  factor := number | $addr | $slave$addr | name | '(' num ')'
 * </pre>
 * Variables are looked up when the tree is evaluated. The empty statement leaves a value unchanged.
 */
public final class StatementParser
{
	private static final Condition empty = new BaseCondition();
	private final String text;
	private final boolean isSystem;
	private int pos = 0;
	private String tok;

	private StatementParser(String s, boolean isSystem)
	{
		text = s;
		this.isSystem = isSystem;
		next();
	}

	public static Condition emptyStatement(){return empty;}

	/**
	 * @param s the statement
	 * @param isSystem true for an environment property, which has no slave of its own
	 * @param addr the slave id (0 for environment properties)
	 */
	public static Condition parse(String s, boolean isSystem, short addr) throws SyntaxException, TypeException
	{
		StatementParser p = new StatementParser(s, isSystem);
		if (p.tok.equals(""))
		{
			throw new SyntaxException(AppContext.getBundle().getString("EO")+s+"]");
		}
		BaseCondition c;
		if (p.tok.equals("if"))
		{
			p.next();
			IfElseNode n = new IfElseNode(p.or("E5a"));
			if (!p.tok.equals("then")) throw p.error("E5b");
			p.next();
			n.setThen(p.num("E11"));
			if (p.tok.equals("else"))
			{
				p.next();
				n.setElse(p.num("E11"));
			} else if (!p.tok.equals("")) throw p.error("E9");
			c = n;
		} else
		{
			c = p.num("E1");
		}
		if (!p.tok.equals("")) throw p.error("E8");
		return c;
	}

	private SyntaxException error(String key)
	{
		return new SyntaxException(AppContext.getBundle().getString(key)+
				text.substring(0, pos - tok.length())+" <?> "+text.substring(pos - tok.length()));
	}

	/** Read the next token into tok; "" at the end of the text. */
	private void next()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
		int beg = pos;
		if (pos < text.length())
		{
			char c = text.charAt(pos++);
			if (Character.isLetterOrDigit(c) || c == '.' || c == '$')
			{
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) ||
						text.charAt(pos) == '.' || text.charAt(pos) == '$' ||
						((text.charAt(pos) == '+' || text.charAt(pos) == '-') && Character.isDigit(c) &&
						 (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E'))))
				{
					pos++;
				}
			} else if (pos < text.length() && "<>=!".indexOf(c) >= 0 &&
					(text.charAt(pos) == '=' || (c == '<' && text.charAt(pos) == '>')))
			{
				pos++;
			}
		}
		tok = text.substring(beg, pos);
	}

	private boolean isNumStart()
	{
		return !tok.equals("") && !tok.equals("if") && !tok.equals("then") && !tok.equals("else") &&
				!tok.equals("and") && !tok.equals("or") &&
				(Character.isLetterOrDigit(tok.charAt(0)) || "$.(+-".indexOf(tok.charAt(0)) >= 0);
	}

	private OrCondition or(String key) throws SyntaxException
	{
		OrCondition head = new OrCondition(and(key)), last = head;
		while (tok.equals("or"))
		{
			next();
			OrCondition n = new OrCondition(and("E6"));
			last.setSecond(n);
			last = n;
		}
		return head;
	}

	private AndCondition and(String key) throws SyntaxException
	{
		AndCondition head = new AndCondition(rel(key)), last = head;
		while (tok.equals("and"))
		{
			next();
			AndCondition n = new AndCondition(rel("E5a"));
			last.setSecond(n);
			last = n;
		}
		return head;
	}

	private ValueCondition rel(String key) throws SyntaxException
	{
		BaseCondition left = num(key);
		String op = tok;
		if (!(op.equals("<") || op.equals("<=") || op.equals(">") || op.equals(">=") || op.equals("==") ||
				op.equals("=") || op.equals("!=") || op.equals("<>")))
		{
			throw error(key);
		}
		next();
		return new ValueCondition(left, op, num(key));
	}

	private BaseCondition num(String key) throws SyntaxException
	{
		if (!isNumStart()) throw error(key);
		BitwiseAndNode head = new BitwiseAndNode(arith()), last = head;
		while (tok.equals("&"))
		{
			next();
			BitwiseAndNode n = new BitwiseAndNode(arith());
			n.setOperator(new BitOperator("&"));
			last.setSecond(n);
			last = n;
		}
		return head;
	}

	private Operator sign()
	{
		if (tok.equals("+") || tok.equals("-"))
		{
			Operator op = new Operator(tok);
			next();
			return op;
		}
		return null;
	}

	private ArithmeticNode arith() throws SyntaxException
	{
		Operator s = sign();
		ArithmeticNode head = new ArithmeticNode(term(), s), last = head;
		while (tok.equals("+") || tok.equals("-"))
		{
			Operator op = new Operator(tok);
			next();
			s = sign();
			ArithmeticNode n = new ArithmeticNode(term(), s);
			n.setBinaryOperator(op);
			last.setSecond(n);
			last = n;
		}
		return head;
	}

	private TermNode term() throws SyntaxException
	{
		TermNode head = new TermNode(factor(), null), last = head;
		while (tok.equals("*") || tok.equals("/"))
		{
			Operator op = new Operator(tok);
			next();
			TermNode n = new TermNode(factor(), op);
			last.setSecond(n);
			last = n;
		}
		return head;
	}

	private Condition factor() throws SyntaxException
	{
		Condition n;
		if (tok.equals("("))
		{
			next();
			n = num("E1");
			if (!tok.equals(")")) throw error("E8");
		} else if (tok.startsWith("$"))
		{
			String[] part = tok.substring(1).split("\\$", -1);
			try
			{
				if (part.length > 2 || Integer.parseInt(part[part.length - 1]) < 0 ||
						(part.length == 2 && Short.parseShort(part[0]) < 1))
				{
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e)
			{
				throw new SyntaxException(AppContext.getBundle().getString("E15")+tok);
			}
			if (isSystem && part.length == 1) throw error("E1");
			n = new OperandNode(tok);
		} else if (!tok.equals("") && (Character.isDigit(tok.charAt(0)) || tok.charAt(0) == '.'))
		{
			try
			{
				n = new OperandNode(tok);
				n.scale(null);
			} catch (NumberFormatException e)
			{
				throw error("E8");
			}
		} else if (isNumStart() && Character.isLetter(tok.charAt(0)))
		{
			for (int i = 0; i < tok.length(); i++)
			{
				if (!Character.isLetter(tok.charAt(i))) throw error("E1");
			}
			n = new OperandNode(tok);
		} else
		{
			throw error("E1");
		}
		next();
		return n;
	}
}
