package state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.error.SyntaxException;
import app.ui.AppContext;

/**
 * The statement grammar (StatementParser.parse): precedence, associativity, integer/double arithmetic
 * and if/then/else, evaluated through the parsed tree; and the E-message each syntax error gives.
 */
class StatementTest
{
    @BeforeAll
    static void start() throws Exception
    {
        launcher.Program.start();   // the E-messages come from the program's bundle
    }

    @Test
    void precedenceAssociativityAndIfElse() throws Exception
    {
        Object[][] cases = {
            {"1 + 2 * 3", 7L}, {"(1 + 2) * 3", 9L}, {"10 - 2 - 3", 5L}, {"100 / 10 / 5", 2L},
            {"7 / 2", 3L}, {"7.0 / 2", 3.5}, {"1e2 + 1", 101.0}, {"2 - -3", 5L}, {"-(2 + 3) * 4", -20L},
            {"6 & 3 + 1", 4L}, {"(6 & 3) + 1", 3L}, {"12 & 10 & 6", 0L},
            {"if 1 > 2 or 2 > 1 and 0 > 1 then 1 else 0", 0L}, {"if 1 > 2 or 2 > 1 then 1 else 0", 1L},
            {"if 2 >= 2 and 3 != 4 then 5", 5L}, {"if 1 <> 1 then 5", null}, {"if 1 = 1 then 22 else 18", 22L},
            {"if 1.5 < 2 then 2.5 * 2 else 0", 5.0}, {"if 2 <= 1 then 1 else 2 + 3 * 4", 14L},
        };
        for (Object[] c : cases)
            assertEquals(c[1], StatementParser.parse((String) c[0], false, (short) 1).scale(null), (String) c[0]);
    }

    @Test
    void syntaxErrorsGiveTheirMessage()
    {
        String[][] cases = {   // statement, key, text after the message ("" key: the whole message)
            {"", "EO", "]"},
            {"1 +", "E1", "1 + <?> "}, {"*2", "E1", " <?> *2"}, {"2 * -3", "E1", "2 *  <?> -3"},
            {"1 2", "E8", "1  <?> 2"}, {"(1 + 2", "E8", "(1 + 2 <?> "}, {"1.2.3", "E8", " <?> 1.2.3"},
            {"if 1 then 2", "E5a", "if 1  <?> then 2"}, {"if 1 > 0 and 1 then 2", "E5a", "if 1 > 0 and 1  <?> then 2"},
            {"if 1 > 0 2", "E5b", "if 1 > 0  <?> 2"}, {"if 1 > 0 or then 2", "E6", "if 1 > 0 or  <?> then 2"},
            {"if 1 > 0 then", "E11", "if 1 > 0 then <?> "}, {"if 1 > 0 then 1 else", "E11", "if 1 > 0 then 1 else <?> "},
            {"if 1 > 0 then 1 2", "E9", "if 1 > 0 then 1  <?> 2"},
            {"$x + 1", "E15", "$x"}, {"$0$1", "E15", "$0$1"}, {"$1$2$3", "E15", "$1$2$3"},
        };
        for (String[] c : cases) {
            SyntaxException e = assertThrows(SyntaxException.class,
                () -> StatementParser.parse(c[0], false, (short) 1), c[0]);
            assertEquals(AppContext.getBundle().getString(c[1]) + (c[1].equals("EO") ? c[0] : "") + c[2], e.getMessage());
        }
        // an environment property has no slave of its own: $addr needs the $slave$addr form
        SyntaxException e = assertThrows(SyntaxException.class, () -> StatementParser.parse("$3 + 1", true, (short) 0));
        assertEquals(AppContext.getBundle().getString("E1") + " <?> $3 + 1", e.getMessage());
    }
}
