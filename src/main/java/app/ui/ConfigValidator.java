/*
 * Parses and range-checks text from configuration fields, then writes accepted values into
 * registers, slave settings and application properties. The parse methods return a typed value or
 * throw OutOfRangeException carrying a localized range message. The apply methods wrap them: they
 * catch that exception, show it on a StatusBar and return a success flag, so the target object is
 * changed only after parsing succeeds. Statement text is parsed once and cached by its text, in
 * one of two caches chosen by whether the slave address is zero. formatValue works in the opposite
 * direction, turning a register's value into text in its radix according to its data type.
 */
package app.ui;

import app.error.InvalidValueException;
import app.error.NumericParser;
import app.error.OutOfRangeException;
import app.error.SyntaxException;
import app.error.TypeException;
import app.model.Condition;
import app.model.SlaveList;
import app.model.ModbusSettings;
import app.model.Register;
import app.util.ValueParser;
import java.util.ResourceBundle;
import state.StatementParser;
import uk.co.norrotec.modbus.ModbusError;

public class ConfigValidator
{
    /**
     * Bundle loaded once when the class loads and used for most status-bar labels; some methods
     * fetch AppContext.getBundle() again on each call instead.
     */
    private static ResourceBundle                                messages = AppContext.getBundle();
    /**
     * Ten field labels taken from the default bundle, indexed by the t argument of
     * applySlaveAddress and applySlaveQuantity, so reordering them changes which label an error
     * names; a t outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    private static String[] fieldNames = {
        AppContext.getDefaultBundle().getString("slaveid_t"),  
        AppContext.getDefaultBundle().getString("holdb_t"), AppContext.getDefaultBundle().getString("holdn_t"),
        AppContext.getDefaultBundle().getString("inputb_t"), AppContext.getDefaultBundle().getString("inputn_t"),
        AppContext.getDefaultBundle().getString("discb_t"), AppContext.getDefaultBundle().getString("discn_t"),
        AppContext.getDefaultBundle().getString("coilb_t"), AppContext.getDefaultBundle().getString("coiln_t"),
        AppContext.getDefaultBundle().getString("cdswap_t") };

    /**
     * The id is looked up as its decimal string, so slave 7 is found under the key "7".
     */
    public static boolean isKnownSlave(short slaveId) {
        return AppContext.getMasterModel().contains(String.valueOf(slaveId));
    }

    /**
     * Bounds passed to checkRange are 0 and 65536; slave address fields are parsed through this
     * method.
     */
    public static int parseAddress(String s) throws OutOfRangeException {
        int minReg = 0;
        int maxReg = 65536;
        int profVal;

        try 
        {
            profVal = ValueParser.parseInt(s);
        }
        catch (OutOfRangeException ex)
        {
            // A parse failure loses its original message and is replaced by one that names the
            // accepted range, while a checkRange failure below propagates unchanged.
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + minReg + " - " + maxReg);
        }
        ValueParser.checkRange(profVal, minReg, maxReg);
        return profVal;
    }    
    
    /**
     * Same pattern with bounds 0 and Integer.MAX_VALUE, which rejects negative numbers; slave
     * quantity fields are parsed through this method.
     */
    public static int parseInt32Range(String s) throws OutOfRangeException {
        int minInt = 0;
        int maxInt = Integer.MAX_VALUE;
        int profVal;

        try 
        {
            profVal = ValueParser.parseInt(s);
        }
        catch (OutOfRangeException ex)
        {
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + minInt + " - " + maxInt);
        }
        ValueParser.checkRange(profVal, minInt, maxInt);
        return profVal;
    }

    /**
     * Same pattern with bounds 1 and 65535, so port 0 is rejected.
     */
    public static int parsePort(String s) throws OutOfRangeException {
        int minReg = 1;
        int maxReg = 65535;
        int profVal;

        try 
        {
            profVal = ValueParser.parseInt(s);
        }
        catch (OutOfRangeException ex)
        {
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + minReg + " - " + maxReg);
        }
        ValueParser.checkRange(profVal, minReg, maxReg);
        return profVal;
    }
    
    /**
     * Bounds 1 and 65536; used only by parseQuantity, so a quantity of zero fails.
     */
    private static int parseOneBasedAddress(String s) throws OutOfRangeException {
        int minReg = 1;
        int maxReg = 65536;
        int profVal;

        try 
        {
            profVal = ValueParser.parseInt(s);
        }
        catch (OutOfRangeException ex)
        {
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + minReg + " - " + maxReg);
        }
        ValueParser.checkRange(profVal, minReg, maxReg);
        return profVal;
    }

    /**
     * Converts NumericParser's InvalidValueException into OutOfRangeException with the same
     * message, so callers handle a single exception type; the register and radix decide how the
     * text is interpreted.
     */
    public static double evaluateExpression(String s, Register reg, String radix) throws OutOfRangeException {
	try
        {
            return NumericParser.parseValue(reg, s, radix);
        }
        catch(InvalidValueException e)
        {
            throw new OutOfRangeException(e.getMessage());
        }
    }
    
    /**
     * The inner catch builds the range message for a parse failure. The outer catch then takes
     * that message or a checkRange failure and prefixes "Address: ", so either error reaches
     * applyAddress already labelled.
     */
    public static int parseDeviceAddress(String s) throws OutOfRangeException {
        int minReg = 0;
        int maxReg = Integer.MAX_VALUE;

        try
        {
            int profVal;
            try
            {
                profVal = ValueParser.parseInt(s);
            }
            catch (OutOfRangeException ex)
            {
                throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + minReg + " - " + maxReg);
            }
            ValueParser.checkRange(profVal, minReg, maxReg);
            return profVal;
        }
        catch (OutOfRangeException ex)
        {
            throw new OutOfRangeException("Address: " + ex.getMessage());
        }
    }

    /**
     * Address 0 reads and writes the example cache; any other address uses the slave cache. A
     * cache hit returns at once without parsing. Syntax errors are not cached, so the same text is
     * parsed again next time. A TypeException caches an empty statement for the text before it is
     * rethrown, so a later call with that text gets the empty statement from the cache and no
     * exception.
     */
    public static Condition findOrParseStatement(
        String s, short addr) throws OutOfRangeException, TypeException {
        
	// Checked only when assertions are enabled; a null s throws NullPointerException here when
	// assertions are on.
	assert !(s.equals(""));
	Condition prog;
        
	// Address 0 selects the system conditions
	if (addr == 0)
	    prog = AppContext.getCachedExample(s);
	else
	    prog = AppContext.getCachedSlave(s);
        
	if (prog != null)
	    return prog;
        
	// Tells the parser whether it is working on the system conditions, and also chooses the cache
	// that stores the result.
	boolean isSystem = false;

	try
        {
            if (addr == 0)
                isSystem = true;
                
            prog = StatementParser.parse(s, isSystem, addr);
        }
	catch (SyntaxException ex)
        {
            // Keeps the syntax error as the cause while turning it into the range exception that
            // callers already report.
            throw new OutOfRangeException(ex.getMessage(), ex);
        }
	catch (TypeException ex)
        {
            prog = StatementParser.emptyStatement();
            
            if (isSystem)
                AppContext.putCachedExample(s, prog);
            else
                AppContext.putCachedSlave(s, prog);
            
            // Rethrown after caching so the caller can still show the type warning on this first
            // attempt.
            throw ex;
        }
        
	if (isSystem)
            AppContext.putCachedExample(s, prog);
	else
            AppContext.putCachedSlave(s, prog);
        
	return prog;
    }

    public static double parseSeconds(String s) throws OutOfRangeException {
        double min = 0.001;
        double max = 60.0;

        try {
            // The out-of-range throw inside the try is caught just below and rebuilt, so a bad
            // number and a value outside 0.001 to 60.0 seconds give the same message.
            double val = ValueParser.parseDouble(s);
            if (val < min || val > max)
                throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + min + " - " + max);
            return val;
        }
        catch (OutOfRangeException ex)
        {
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + min + " - " + max);
        }
    }

    public static int parseMemorySize(String s) throws OutOfRangeException {
        String outRange = AppContext.getBundle().getString("num_range") + "1-5000 MB (megabytes)";
        
        try {
            int val = ValueParser.parseInt(s);
            if (val <= 0 || val > 5000)
                throw new OutOfRangeException("");
            return val;
        }
        catch (OutOfRangeException ex)
        {
            throw new OutOfRangeException(outRange);
        }
    }

    /**
     * Has no catch, so a parse failure keeps ValueParser's own message; only values 0 to 3 pass
     * the range test.
     */
    public static int parseExtensionLevel(String s) throws OutOfRangeException {
        int val = ValueParser.parseInt(s);
        if (val < 0 || val > 3)
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + "0-3 : None, Std, Ext (W), Ext (W/R) ");
        return val;
    }

    /**
     * An empty name is accepted; otherwise at most 30 characters, so 31 characters fail.
     */
    public static String validateName(String s) throws OutOfRangeException {
        if (s.equals("")) {
            return s;
        }
        if (s.length() > 30) throw new OutOfRangeException(AppContext.getBundle().getString("str_len"));
        return s;
    }

    /**
     * Same rule as validateName: empty is accepted, otherwise at most 30 characters.
     */
    public static String validateDescription(String s) throws OutOfRangeException {
        if (s.equals("")) {
            return s;
        }
        if (s.length() > 30) throw new OutOfRangeException(AppContext.getBundle().getString("str_len"));
        return s;
    }

    /**
     * Parsed as a short, then limited to 1 to 255; a parse failure is replaced with that range
     * message.
     */
    public static short parseUnitId(String s) throws OutOfRangeException {
	short minId = 1;
	short maxId = 255;
        short profVal;

        try
        {
            profVal = ValueParser.parseShort(s);
        }
        catch(OutOfRangeException e)
        {
            throw new OutOfRangeException(AppContext.getBundle().getString("num_range") + minId + " - " + maxId);
        }
        ValueParser.checkRange(profVal, minId, maxId);
        return profVal;
    }
    
    /**
     * Checks whether the register's current value fits the given type and returns the type
     * unchanged on success, so the caller can assign it. NaN fails every integer type. float32,
     * float64 and any unrecognised type string pass without a check.
     */
    public static String validateValueForType(String datatype, Register reg) throws OutOfRangeException {
        try
        {
            boolean outOfRange = false;
            double val = reg.getValue();

            // Single bit value
            if (datatype.equals("disc/coil"))
            {
                if (val < 0 || val > 1 || Double.isNaN(val))
                {
                    outOfRange = true;
                }
            }
            else if (datatype.equals("uint16"))
            {
                // Upper bound is 32767 * 2 + 1 = 65535, computed in double to avoid short
                // overflow.
                if (val < 0.0 || val > (double) Short.MAX_VALUE * 2.0 + 1.0 || Double.isNaN(val))
                {
                    outOfRange = true;
                }
            }
            else if (datatype.equals("uint32"))
            {
                // Upper bound is 2147483647 * 2 + 1 = 4294967295, computed in double because it
                // does not fit in an int.
                if (val < 0.0 || val > (double) Integer.MAX_VALUE * 2.0 + 1.0 || Double.isNaN(val))
                {
                    outOfRange = true;
                }
            }
            else if (datatype.equals("int16"))
            {
                if (val < (double) Short.MIN_VALUE ||
                    val > (double) Short.MAX_VALUE || Double.isNaN(val))
                {
                    outOfRange = true;
                }
            }
            else if (datatype.equals("int32"))
            {
                if (val < (double) Integer.MIN_VALUE ||
                    val > (double) Integer.MAX_VALUE || Double.isNaN(val))
                {
                    outOfRange = true;
                }
            }
            else if (datatype.equals("float32"))
            {
                // Float values are not range-checked
            }
            else if (datatype.equals("float64"))
            {
            }
            
            // Thrown inside the try so the catch below turns it into OutOfRangeException with the
            // localized message.
            if (outOfRange)
            {
                throw new InvalidValueException(AppContext.getBundle().getString("typeval"));
            }
            return datatype;
        }
        catch(InvalidValueException e)
        {
            throw new OutOfRangeException(e.getMessage());
        }
    }

    public static String validateRegisterName(String s) throws OutOfRangeException {
	if (s.equals(""))
	    throw new OutOfRangeException(AppContext.getBundle().getString("str_name"));

        ValueParser.checkName(s);
        return s;
    }

    /**
     * Saves the old type and value first so a failure can roll both back. An address of -1 marks a
     * property instead of a register and selects which label the error message uses.
     */
    public static boolean applyType(String s, StatusBar sBar, Register reg) {
        boolean success = true;
        
	String newType = s;
	String oldType = reg.getType();
	double oldValue =  reg.getValue();

	try
        {
            newType = validateValueForType(newType, reg);
            // reg.getType() still holds the old type here, so this detects a float64-to-float32
            // change and rounds the stored value to float precision before the type switches.
            if (newType.equals("float32") && reg.getType().equals("float64"))
	    {
                float tempval = (float) reg.getValue();
                reg.setValue(tempval);
	    }
            reg.setType(s);

            // Only registers with an address are checked against the selected slave's register
            // table. A ModbusError is turned into OutOfRangeException so the same rollback path
            // runs.
            if (reg.getAddress() != -1)
            {
                try
                {
                    SlaveList.getRegisterTable(SlaveList.indexOf(SlaveList.getSelectedName())).validateConfiguration();
                }
                catch(ModbusError e)
                {
                    throw new OutOfRangeException(e.getMessage());
                }
            }
        }
        catch(OutOfRangeException e)
        {
            if (reg.getAddress() == -1)
            {
                sBar.showError(messages.getString("property[") + reg.getName() + "] " + e.getMessage() + AppContext.getBundle().getString("restoretype"));
            }
            else
            {
                sBar.showError(messages.getString("register[") + reg.getAddress() + "] " + e.getMessage() + AppContext.getBundle().getString("restoretype"));
            }
            success = false;
            // After the type is reset, the value check matches the case that rounded it above, and
            // the unrounded double is put back.
            reg.setType(oldType);
            if (newType.equals("float32") && reg.getType().equals("float64"))
	    {
	    	reg.setValue(oldValue);
	    }
        }

        return success;
    }
    
    /**
     * Parses only when the text differs from the current port written as decimal; with port 502
     * and text "502" nothing is parsed and true is returned.
     */
    public static boolean applyPort(String s, StatusBar sBar) {
        boolean rval = true;
        // Update the port
	if (!s.equals(String.valueOf(AppContext.getProperties().getSocketPort()))) 
        {
	    try 
            {
		int p = ConfigValidator.parsePort(s);
		AppContext.getProperties().setSocketPort(p);
	    }
	    catch (OutOfRangeException e1) 
            {
		// The port label comes from the default bundle, not the current one.
		sBar.showError(AppContext.getDefaultBundle().getString("port_lab") + e1.getMessage());
		rval = false;
	    }
	}
        return rval;
    }
    
    /**
     * Returns -1 on failure as a sentinel, which cannot collide with a valid result because valid
     * quantities start at 1.
     */
    public static int parseQuantity(String s, StatusBar sBar)
    {
        try
        {
            return ConfigValidator.parseOneBasedAddress(s);
        }
        catch(OutOfRangeException e)
        {
            sBar.showError(messages.getString("qty:") + e.getMessage());
            return -1;
        }
    }    
    
    public static boolean applyValue(String s, StatusBar sBar, Register reg, boolean genDec)
    {
        boolean rval = true;
        ResourceBundle messages = AppContext.getBundle();        
        
	try
        {
            // The value is parsed in the register's own radix and stored only if parsing succeeds,
            // so a failure leaves the register unchanged.
            double val = ConfigValidator.evaluateExpression(s, reg, reg.getRadix());
            reg.setValue(val);
        }
        catch(OutOfRangeException e)
        {
            rval = false;
            if (reg.getAddress() == -1)
            {
                String err = messages.getString("property[") + reg.getName() + "] " + e.getMessage();
                // When genDec is true the "restoreval" suffix is left off the message.
                if (genDec)
                {
                    sBar.showError(err);
                }
                else
                {
                    sBar.showError(err + messages.getString("restoreval"));
                }
            }
            else
            {
                String err = messages.getString("register[") + reg.getAddress() + "] " + e.getMessage();
                if (genDec)
                {
                    sBar.showError(err);
                }
                else
                {
                    sBar.showError(err + messages.getString("restoreval"));
                }
            }
        }

        return rval;
    }    
    
    public static boolean applyAddress(String text, StatusBar sBar, Register reg)
    {
        boolean rval = true;
        
        try
        {
            // The parsed number is stored with setValue; the exception message already starts with
            // "Address: ".
            int val = ConfigValidator.parseDeviceAddress(text);
            reg.setValue(val);
        }
        catch(OutOfRangeException e)
        {
            rval = false;
            sBar.showError(e.getMessage());
        }
        
        return rval;
    }
    
    /**
     * Empty text skips parsing and leaves prog null, so the register's condition is cleared. A
     * syntax error is reported and returns false without touching the register. A type error still
     * updates the register with an empty statement, and only then rethrows, so the caller sees the
     * warning after the change is applied.
     */
    public static boolean applyStatement(String s, StatusBar sBar, short slaveId, Register reg) throws TypeException
    {
        Condition prog = null;
        String warning = "";
        boolean rval = true;

        try
        {
            if (!s.equals(""))
                prog = ConfigValidator.findOrParseStatement(s, slaveId);
        }
        catch(OutOfRangeException ex)
        {
            String regerr = messages.getString("register[") + reg.getAddress() + "] " + ex.getMessage();
            String proerr = messages.getString("property[") + reg.getName() + "]" + ex.getMessage();

            // A non-zero slave id gets the register message with its address; id 0 gets the
            // property message with its name.
            if (slaveId != 0)
                sBar.showError(regerr);
            else
                sBar.showError(proerr);

            return false;
        }
        catch (TypeException e)
        {
            prog = StatementParser.emptyStatement();
            sBar.showWarning(e.getMessage());
            warning = e.getMessage();
        }

        reg.setCondition(prog);
	// The stored expression is the key found in the same cache that findOrParseStatement used for
	// this slave id.
	reg.setExpression(slaveId == 0 ?
                        AppContext.findExampleKey(s):
                        AppContext.findSlaveKey(s));

        if (!warning.equals(""))
            throw new TypeException(warning);

        return rval;
    }
    
    /**
     * A value outside 0.001 to 60.0 seconds leaves the run interval unchanged and shows the range
     * message.
     */
    public static boolean applyRunInterval(String s, StatusBar sBar)
    {
        boolean rval = true;
        
	try {
            double p = ConfigValidator.parseSeconds(s);
            AppContext.getProperties().setRunInterval(p);
	}
	catch (OutOfRangeException e)
	{
            sBar.showError(e.getMessage());
            rval = false;
	}
        
        return rval;
    }    
    
    /**
     * Stores the name only after validateName passes, so an overlong name leaves the property as
     * it was.
     */
    public static boolean applySimName(String s, StatusBar sBar)
    {
        boolean rval = true;
    	
        try {
            String tempVal = ConfigValidator.validateName(s);
            AppContext.getProperties().setSimName(tempVal);
	}
	catch (OutOfRangeException e) {
            sBar.showError(e.getMessage());
            rval = false;
	}
        
        return rval;
    }

    /**
     * validateRegisterName rejects empty names here, unlike validateName, before the register is
     * renamed.
     */
    public static boolean applyName(String s, StatusBar sBar, Register reg)
    {
        boolean rval = true;

	try {
            String tempVal = ConfigValidator.validateRegisterName(s);
            reg.setName(s);
	}
	catch (OutOfRangeException e) {
            sBar.showError(e.getMessage());
            rval = false;
	}
        
        return rval;
    }
    
    /**
     * Returns true only when the text differed from the stored property and parsed; unchanged text
     * returns false without parsing. On failure the message is the fixed "num_unshortrange" text
     * with the slave id and field label, not the parse exception's message.
     */
    public static boolean applySlaveAddress(String text, int t, String fd, short slaveID, ModbusSettings sst, StatusBar sBar)
    {
	boolean isChanged = false;
        String fieldName = fieldNames[t];

        if (!text.equals(sst.getProperty(fd)))
        {          
            try
            {
                int p = ConfigValidator.parseAddress(text);
                sst.setProperty(fd, new Integer(p));
                isChanged = true;
            }
            catch (OutOfRangeException e)
            {
                sBar.showError(messages.getString("slave[") + slaveID + "] " + fieldName + " - " + messages.getString("num_unshortrange"));
            }
        }
        
        return isChanged;
    }
    
    /**
     * Same flow as applySlaveAddress but with bounds 0 to Integer.MAX_VALUE and the
     * "num_unintrange" message.
     */
    public static boolean applySlaveQuantity(String text, int t, String fd, short slaveID, ModbusSettings sst, StatusBar sBar)
    {
	boolean isChanged = false;
        String fieldName = fieldNames[t];

	if (!text.equals(sst.getProperty(fd)))
        {
            try {
                int p = ConfigValidator.parseInt32Range(text);
                sst.setProperty(fd, new Integer(p));
                isChanged = true;
            }
            catch (OutOfRangeException e1) {
                ResourceBundle messages = AppContext.getBundle();
                sBar.showError
                        (messages.getString("slave[") + slaveID + "] " + fieldName + " - " + messages.getString("num_unintrange"));
            }
        }
        return isChanged;
    }
    
    /**
     * Only radix "10" is allowed for disc/coil, int16, int32, float32 and float64; uint16 and
     * uint32 also accept "2", "8" and "16". Any other combination, or an unknown type, throws
     * IllegalArgumentException.
     */
    public static String formatValue(Register reg)
    {
        String numRep = reg.getRadix();
        String valType = reg.getType(); 
        String numValue = null;
        
        if (valType.equals("disc/coil"))
        {
            int choice = (int) reg.getValue();

            if (numRep.equals("10"))
            {
                reg.setRadix("10");
                // Narrowed to a byte, which is enough for the 0 or 1 that validateValueForType
                // allows for this type.
                byte chosenVal = (byte) choice;
                numValue = Byte.toString(chosenVal);
                return numValue;
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else if (valType.equals("uint16"))
        {
            int choice = (int) reg.getValue();

            // Keeps the low 16 bits, so a stored 70000 shows as 70000 & 0xFFFF = 4464.
            choice = choice & 0x0000FFFF;

            if (numRep.equals("2"))
            {
                numValue = Integer.toBinaryString(choice);
                // Binary output is left-padded to 16 digits, so 5 shows as thirteen zeros followed
                // by "101".
                numValue = padBinary16(numValue);
            }
            else if (numRep.equals("8"))
            {
                numValue = Integer.toOctalString(choice);

            }
            else if (numRep.equals("16"))
            {
                numValue = Integer.toHexString(choice);
            }
            else if (numRep.equals("10"))
            {
                numValue = Integer.toString(choice);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            return numValue;
        }
        else if (valType.equals("uint32"))
        {
            long choice = (long) reg.getValue();

            if (numRep.equals("2"))
            {
                numValue = Long.toBinaryString(choice);
            }
            else if (numRep.equals("8"))
            {
                numValue = Long.toOctalString(choice);
            }
            else if (numRep.equals("16"))
            {
                numValue = Long.toHexString(choice);
            }
            else if (numRep.equals("10"))
            {
                numValue = Long.toString(choice);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            
            // Final width rules for uint32 are applied by padToWidth32, which also recomputes
            // octal output from the value.
            numValue = padToWidth32(numValue, numRep, choice);
            return numValue;
        }
        else if (valType.equals("int16"))
        {
            short choice = (short) reg.getValue();

            if (numRep.equals("10"))
            {
                numValue = Short.toString(choice);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            
            return numValue;
        }
        else if (valType.equals("int32"))
        {
            // The value goes through long before int so it wraps to 32 bits instead of saturating
            // the way a direct double-to-int cast does.
            long compareLong = (long) reg.getValue();
            int choice = (int) compareLong;
            
            if (numRep.equals("10"))
            {
                numValue = Integer.toString(choice);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            
            numValue = padToWidth32(numValue, numRep, compareLong);
            return numValue;
        }
        else if (valType.equals("float32") || valType.equals("float64"))
        {
            if (numRep.equals("10"))
            {
                reg.setRadix("10");
                if (valType.equals("float32"))
                {
                    // Rounded to float first so the text shows float32 precision, not the wider
                    // double held in the register.
                    float choice = (float) reg.getValue();
                    numValue = Float.toString(choice);
                }
                else
                {
                    double choice = reg.getValue();
                    numValue = Double.toString(choice);
                }
            }
            else
            {
                throw new IllegalArgumentException();
            }
            return numValue;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Left-pads with zeros to 16 characters; longer strings are returned unchanged.
     */
    private static String padBinary16(String str)
    {
        String paddedByte = "";
        int availBytes = str.length();

        if (availBytes < 16)
        {
            // Set how many zeroes needed to pad
            int null8 = 16 - availBytes;

            // Add necessary zeroes to the left
            for (int i = 0; i < null8; i++)
            {
                paddedByte = paddedByte + '0';
            }

            str = paddedByte + str;
        }

        return str;
    }    
   
    /**
     * Width is 32 bits. Binary is cut to its rightmost 32 digits or left-padded with zeros to 32.
     * Decimal keeps the rightmost 32 characters. Hex keeps the rightmost 8 digits. Octal ignores
     * str and is rebuilt from the low 32 bits of compLong, so 4294967295 becomes (int) -1 and
     * prints as "37777777777".
     */
    private static String padToWidth32(String str, String numRep, long compLong)
    {
        int counter = 0;
        final int maxWidth = 32;
        String paddedVal = "";

        if (numRep.equals("2"))
        {
            counter = str.length();

            if (counter > maxWidth) // Snip from left
            {
                str = str.substring(counter - maxWidth);
            }
            else if (counter < maxWidth) // Pad with 0 from left
            {
                counter = maxWidth - counter;

                for (int i = 0; i < counter; i++)
                {
                    paddedVal = paddedVal + '0';
                }

                str = paddedVal + str;
            }
        }
        else if (numRep.equals("10"))
        {
            counter = str.length();

            if (counter > maxWidth) // Snip from left
            {
                str = str.substring(counter - maxWidth);
            }
        }
        else if (numRep.equals("8"))
        {
            str = Integer.toOctalString((int) compLong);
        }
        else if (numRep.equals("16"))
        {
            counter = str.length();
            if (counter > maxWidth / 4) // Snip from left
            {
                str = str.substring(counter - maxWidth / 4);
            }
        }
        else
        {
            throw new java.lang.IllegalArgumentException();
        }

        return str;
    }
}
