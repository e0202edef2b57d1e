/*
 * Turns a simulator configuration XML document, read by a SAX parser, into common settings plus
 * lists of per-slave settings, per-slave registers and, in multi-simulator mode, environment
 * registers. startElement pushes each element name on a stack and creates the object that a
 * container element stands for, and characters gathers text. endElement pops the closed element
 * and uses the two names then on top of the stack either to route the trimmed text to a field
 * setter or to add a finished object to its list. A ParseState carries what a register's radix
 * element decided over to its later val element. Any warning or error aborts the parse, and an
 * error also clears the results.
 */
package config;

import app.error.NumericParser;
import app.error.OutOfRangeException;
import app.error.TypeException;
import app.model.Condition;
import app.model.ModbusSettings;
import app.model.Register;
import app.model.SlaveRegisters;
import app.ui.AppContext;
import app.ui.ConfigValidator;
import state.StatementParser;
import app.util.ValueParser;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class ConfigXmlHandler extends DefaultHandler {
    /**
     * Gives the current line and column for every SAXParseException thrown here, and the line
     * recorded when a radix element closes.
     */
    private Locator locator;
    /**
     * Names of the open elements, root at the bottom; after popping, endElement reads the top two
     * entries to decide what the closed element belongs to.
     */
    private Stack elementStack;
    /**
     * Character data of the element being read; it is cleared at every start and end tag so that
     * whitespace or text between child elements never joins the next value.
     */
    private StringBuffer text;
    /**
     * These four results stay null until their container element opens, so a missing section
     * leaves the matching getter returning null; envRegisterList also stays null outside
     * multi-simulator mode.
     */
    private ModbusSettings commonSettings;
    private ArrayList slaveSettingsList;
    private ArrayList slaveRegisterList;
    private ArrayList envRegisterList;
    /**
     * Objects being built between their start and end tags; each is replaced when the next element
     * of the same kind opens, after the previous one was added to its list or register set.
     */
    private ModbusSettings slaveSettings;
    private SlaveRegisters slaveRegister;
    private Register register;
    private Register envRegister;
    private String currentElement;
    private AppContext context;
    /**
     * Shared by applyRegister and applyEnvRegister so that a radix decision reaches the val
     * element that follows it in the same register.
     */
    private ParseState parseState;

    public ConfigXmlHandler(AppContext context) {
        this.elementStack = new Stack();
        this.text = new StringBuffer();

        this.context = context;
        this.parseState = new ParseState(this);
    }

    @Override
    public final void warning(SAXParseException error)
            throws SAXParseException
    {
        // Treats parser warnings as fatal by rethrowing them, so the parse stops.
        throw error;
    }

    @Override
    public final void error(SAXParseException error)
            throws SAXParseException
    {
        // Clearing the buffer and the results makes every getter return null after a failed parse.
        this.text.replace(0, this.text.length(), "");
        this.commonSettings = null;
        this.slaveSettingsList = null;
        this.slaveRegisterList = null;
        this.envRegisterList = null;
        throw error;
    }

    @Override
    public final void setDocumentLocator(Locator loc) {
        this.locator = loc;
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
    {
        String eleName = localName;
        // Without namespace processing the local name is empty and the qualified name carries the
        // element name.
        if ("".equals(eleName)) {
            eleName = rawName;
        }

        // Drops text gathered before this tag, such as indentation inside the parent.
        this.text.replace(0, this.text.length(), "");

        this.elementStack.push(eleName);

        if (eleName.equals("commonsets")) {
            this.commonSettings = new ModbusSettings();
        } else if (eleName.equals("slavesettings")) {
            this.slaveSettingsList = new ArrayList();
        } else if (eleName.equals("slaveregisters")) {
            this.slaveRegisterList = new ArrayList();
        } else if (eleName.equals("envregisters")) {
            // Outside multi-simulator mode no list or register is created, and endElement skips
            // these elements as well.
            if (AppContext.isMultiSim()) {
                this.envRegisterList = new ArrayList();
            }
        } else if (eleName.equals("misc")) {
            this.currentElement = eleName;
        } else if (eleName.equals("socket")) {
            this.currentElement = eleName;
        } else if (eleName.equals("serial")) {
            this.currentElement = eleName;
        } else if (eleName.equals("slavesets")) {
            this.slaveSettings = new ModbusSettings();
            this.currentElement = eleName;
        } else if (eleName.equals("slaveregs")) {
            this.slaveRegister = new SlaveRegisters();
            this.currentElement = eleName;
        } else if (eleName.equals("envreg")) {
            if (AppContext.isMultiSim()) {
                this.envRegister = new Register();
                this.currentElement = eleName;
            }
        } else if (eleName.equals("addmaps")) {
            this.currentElement = eleName;
        } else if (eleName.equals("bigvals")) {
            this.currentElement = eleName;
        } else if (eleName.equals("regs")) {
            this.currentElement = eleName;
        } else if (eleName.equals("reg")) {
            this.register = new Register();
            this.currentElement = eleName;
        }
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String rawName)
            throws SAXParseException
    {
        String eleName = localName;
        if ("".equals(eleName)) {
            eleName = rawName;
        }

        // After the pop, the stack top is the element enclosing the closed one and the entry below
        // it is that element's parent. Example: closing addr inside
        // configuration/slaveregisters/slaveregs/regs/reg leaves reg on top and regs beneath it,
        // which routes the text to applyRegister.
        this.elementStack.pop();

        String parentEle = "";
        try {
            this.currentElement = ((String)this.elementStack.peek());
        }
        catch (EmptyStackException ex) {
            // Closing the root empties the stack, so nothing is left to update.
            return;
        }
        if (this.elementStack.size() > 1) {
            parentEle = (String)this.elementStack.get(this.elementStack.size() - 2);
        }

        // Only the closed element's own text remains here, because the buffer is cleared at each
        // child tag.
        String value = this.text.toString().trim();

        if (parentEle.equals("")) {
            if (this.currentElement.equals("configuration"));
        }
        else if (parentEle.equals("configuration")) {
            if (this.currentElement.equals("slavesettings")) {
                // A finished slave-settings object is added when its slavesets element closes
                // directly inside slavesettings; the same holds for slaveregs and envreg below.
                if (eleName.equals("slavesets"))
                    this.slaveSettingsList.add(this.slaveSettings);
            } else if (this.currentElement.equals("slaveregisters")) {
                if (eleName.equals("slaveregs"))
                    this.slaveRegisterList.add(this.slaveRegister);
            } else if (this.currentElement.equals("envregisters")) {
                if ((AppContext.isMultiSim()) && 
                        (eleName.equals("envreg"))) {
                    this.envRegisterList.add(this.envRegister);
                }

            }
            else if (this.currentElement.equals("commonsets"));
        }
        else if (parentEle.equals("commonsets")) {
            // Children of misc, log, socket and serial each set one common setting, keyed by the
            // child's element name.
            if (this.currentElement.equals("misc")) {
                setSimulatorField(eleName, value);
            }
            else if (this.currentElement.equals("log")) {
                setLogField(eleName, value);
            }
            else if (this.currentElement.equals("socket")) {
                setSocketField(eleName, value);
            }
            else if (this.currentElement.equals("serial")) {
                setSerialField(eleName, value);
            }

        }
        else if (parentEle.equals("envregisters")) {
            if (AppContext.isMultiSim()) {
                if ((AppContext.isMultiSim()) && (this.currentElement.equals("envreg"))) {
                    applyEnvRegister(eleName, value, this.parseState);
                }
            }

        }
        else if (parentEle.equals("slavesettings")) {
            if (this.currentElement.equals("slavesets")) {
                // The slave id has to come before the regs element, because applyRegister reads it
                // when parsing each register's expression.
                if (eleName.equals("slaveid"))
                    setSlaveId(value, this.slaveSettings);
                else if (eleName.equals("slavename"))
                    setSlaveName(value, this.slaveSettings);
                else if (eleName.equals("addmaps")); else if (eleName.equals("bigvals"));
            }

        }
        else if (parentEle.equals("slaveregisters")) {
            if (this.currentElement.equals("slaveregs")) {
                if (eleName.equals("slaveid"))
                    setSlaveId(value, this.slaveRegister);
                else if (eleName.equals("regs"));
            }

        }
        else if (parentEle.equals("slavesets")) {
            // The addmaps children hold address-map numbers and the bigvals children hold boolean
            // flags of the slave being built.
            if (this.currentElement.equals("addmaps"))
                setSlaveNumber(eleName, value);
            else if (this.currentElement.equals("bigvals"))
                setSlaveBoolean(eleName, value);
        }
        else if (parentEle.equals("slaveregs")) {
            // Closing an element directly inside regs, normally reg, appends the register built
            // from its children to the current slave's registers.
            if (this.currentElement.equals("regs"))
                this.slaveRegister.addRegister(this.register);
        }
        else if ((parentEle.equals("regs")) && 
                (this.currentElement.equals("reg"))) {
            applyRegister(eleName, value, this.parseState);
        }

        // Clearing here keeps the closed child's text out of the parent's value.
        this.text.replace(0, this.text.length(), "");
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
        // A parser may deliver one element's text in several pieces, so pieces are appended rather
        // than assigned.
        this.text.append(new String(ch, start, length));
    }

    /**
     * Sets one field of the environment register being built from a child element's text. Type
     * must come before radix, and radix before val: the radix step reads the type, and the val
     * step uses the unsigned flag and the line that the radix step leaves in parseState. Every
     * OutOfRangeException becomes a SAXParseException at the current position, except a radix/type
     * mismatch found by formatValue, which is reported at the radix element's line.
     */
    private void applyEnvRegister(String eleName, String value, ParseState parseState) throws SAXParseException {
        Condition exp = null;
        boolean radErr = false;
        String val = value.trim();
        try {
            if (eleName.equals("name")) {
                ConfigValidator.validateRegisterName(val);
                this.envRegister.setName(val);
            }
            else if (eleName.equals("type")) {
                // Bit types are not allowed for environment registers.
                if (val.equals("disc/coil"))
                    throw new OutOfRangeException("Invalid type for environment register");
                ValueParser.validateType(val);
                this.envRegister.setType((val).intern());
            }
            else if (eleName.equals("radix")) {
                ValueParser.validateRadix(val);
                this.envRegister.setRadix((val).intern());
                // Remembered so that a radix that cannot format the value is reported where the
                // radix was written, not at the val element.
                parseState.errorLine = this.locator.getLineNumber();
                // A signed type shown in a non-decimal radix is stored as its unsigned form; for
                // example, int16 with radix 16 becomes uint16 and sets the unsigned flag for the
                // next val.
                if ((this.envRegister.getType().equals("int16")) && 
                        (!this.envRegister.getRadix().equals("10"))) {
                    this.envRegister.setType("uint16");
                    parseState.unsigned = true;
                }
                else if ((this.envRegister.getType().equals("int32")) && 
                        (!this.envRegister.getRadix().equals("10"))) {
                    this.envRegister.setType("uint32");
                    parseState.unsigned = true;
                }
            }
            else if (eleName.equals("val")) {
                double dec = ValueParser.parseDouble(val);
                long ulong = 0L;
                // Reinterprets the parsed number as an unsigned bit pattern: -1 for uint16 goes to
                // (long) -1, then (short) -1, then & 0xFFFF gives 65535, and for uint32 &
                // 0xFFFFFFFF gives 4294967295; ulong keeps the same result as a long for the later
                // expression step.
                if (parseState.unsigned) {
                    if (this.envRegister.getType().equals("uint16")) {
                        dec = (short)(int)(long)dec & 0xFFFF;
                        ulong = (short)(int)(long)dec & 65535L;
                    } else if (this.envRegister.getType().equals("uint32")) {
                        dec = (int)(long)dec & 4294967295L;
                        ulong = (int)(long)dec & 4294967295L;
                    }
                }
                this.envRegister.setValue(dec);

                // The value must pass both the type check and the signed range check for its radix
                // before it is formatted.
                ConfigValidator.validateValueForType(this.envRegister.getType(), this.envRegister);

                NumericParser.checkSignedRange(dec, this.envRegister.getType(), Integer.parseInt(this.envRegister.getRadix()));
                try
                {
                    // formatValue rejects a radix the type cannot be shown in with
                    // IllegalArgumentException; on success the remembered radix line is cleared.
                    ConfigValidator.formatValue(this.envRegister);
                    parseState.errorLine = -1;
                }
                catch (IllegalArgumentException ex) {
                    radErr = true;
                    throw new OutOfRangeException("Invalid radix for type");
                }

                // In the unsigned case the decimal text of ulong is evaluated instead of the
                // written value, so a written negative number ends up as its unsigned equivalent;
                // the flag is then reset for the next register.
                if (parseState.unsigned) {
                    dec = ConfigValidator.evaluateExpression(Long.toString(ulong), this.envRegister, "10");

                    this.envRegister.setValue(dec);
                    parseState.unsigned = false;
                } else {
                    // Otherwise the written text is evaluated as a decimal expression, and its
                    // result becomes the final value.
                    dec = ConfigValidator.evaluateExpression(value, this.envRegister, "10");
                    this.envRegister.setValue(dec);
                }
            }
            else if (eleName.equals("expr")) {
                try {
                    if (!val.equals("")) {
                        // An empty expression leaves the condition null; a nonempty one is looked
                        // up or parsed with slave id 0, and a TypeException falls back to an empty
                        // statement instead of failing the parse.
                        exp = ConfigValidator.findOrParseStatement(val, (short)0);
                    }

                }
                catch (TypeException ex)
                {
                    exp = StatementParser.emptyStatement();
                }
                // Stores the interned empty string when no expression is written, otherwise the
                // key that AppContext.findExampleKey returns for the text.
                if (val.equals(""))
                    this.envRegister.setExpression((val).intern());
                else {
                    this.envRegister.setExpression(AppContext.findExampleKey(val));
                }
                this.envRegister.setCondition(exp);
            }
        }
        catch (OutOfRangeException ex)
        {
            // A radix error whose line is known points at the radix element, using the current
            // column; any other failure quotes the trimmed text at the current position.
            if ((radErr) && (parseState.errorLine != -1)) {
                throw new SAXParseException(ex.getMessage(), this.locator.getPublicId(), this.locator.getSystemId(), parseState.errorLine, this.locator.getColumnNumber());
            }

            throw new SAXParseException("Invalid value [" + val + "]", this.locator);
        }
    }

    /**
     * Follows the same steps as applyEnvRegister for one reg child, adding addr and writeable,
     * with no name validation and no bit-type restriction. Expressions are parsed against the
     * current slave's id and stored under the key that AppContext.findSlaveKey returns.
     */
    private void applyRegister(String eleName, String value, ParseState parseState) throws SAXParseException
    {
        Condition exp = null;
        boolean radErr = false;
        String val = value.trim();
        try {
            if (eleName.equals("addr")) {
                int addr = ConfigValidator.parseDeviceAddress(val);
                this.register.setAddress(addr);
            } else if (eleName.equals("name")) {
                // An empty name is stored as the interned empty string; any other name is stored
                // as written, without validation.
                if (val.equals(""))
                    this.register.setName((val).intern());
                else
                    this.register.setName(val);
            }
            else if (eleName.equals("type")) {
                ValueParser.validateType(val);
                this.register.setType((val).intern());
            }
            else if (eleName.equals("radix")) {
                ValueParser.validateRadix(val);
                this.register.setRadix((val).intern());
                parseState.errorLine = this.locator.getLineNumber();
                // Two separate checks; once int16 has become uint16 the int32 check cannot match,
                // so at most one conversion happens.
                if ((this.register.getType().equals("int16")) && 
                        (!this.register.getRadix().equals("10"))) {
                    this.register.setType("uint16");
                    parseState.unsigned = true;
                }
                if ((this.register.getType().equals("int32")) && 
                        (!this.register.getRadix().equals("10"))) {
                    this.register.setType("uint32");
                    parseState.unsigned = true;
                }
            } else if (eleName.equals("val")) {
                double dec = ValueParser.parseDouble(val);
                long ulong = 0L;
                // Same unsigned reinterpretation as in applyEnvRegister; for example, -2 as uint16
                // becomes 65534.
                if (parseState.unsigned) {
                    if (this.register.getType().equals("uint16")) {
                        dec = (short)(int)(long)dec & 0xFFFF;
                        ulong = (short)(int)(long)dec & 65535L;
                    } else if (this.register.getType().equals("uint32")) {
                        dec = (int)(long)dec & 4294967295L;
                        ulong = (int)(long)dec & 4294967295L;
                    }
                }
                this.register.setValue(dec);

                ConfigValidator.validateValueForType(this.register.getType(), this.register);
                NumericParser.checkSignedRange(dec, this.register.getType(), Integer.parseInt(this.register.getRadix()));
                try
                {
                    ConfigValidator.formatValue(this.register);
                    parseState.errorLine = -1;
                }
                catch (IllegalArgumentException ex) {
                    radErr = true;
                    throw new OutOfRangeException("Invalid radix for type");
                }
                if (parseState.unsigned) {
                    dec = ConfigValidator.evaluateExpression(Long.toString(ulong), this.register, "10");

                    this.register.setValue(dec);
                    parseState.unsigned = false;
                } else {
                    dec = ConfigValidator.evaluateExpression(value, this.register, "10");
                    this.register.setValue(dec);
                }
            }
            else if (eleName.equals("writeable")) {
                boolean bool = ValueParser.parseBoolean(val);
                this.register.setWriteable(bool);
            }
            else if (eleName.equals("expr")) {
                try {
                    if (!val.equals("")) {
                        // Uses the slave id set by the slaveid element, which must have closed
                        // before this register's expr element.
                        exp = ConfigValidator.findOrParseStatement(val, this.slaveRegister.getSlaveId());
                    }

                }
                catch (TypeException ex)
                {
                    exp = StatementParser.emptyStatement();
                }
                if (val.equals(""))
                    this.register.setExpression((val).intern());
                else {
                    this.register.setExpression(AppContext.findSlaveKey(val));
                }
                this.register.setCondition(exp);
            }
        }
        catch (OutOfRangeException ex)
        {
            if ((radErr) && (parseState.errorLine != -1)) {
                throw new SAXParseException(ex.getMessage(), this.locator.getPublicId(), this.locator.getSystemId(), parseState.errorLine, this.locator.getColumnNumber());
            }

            throw new SAXParseException("Invalid value [" + val + "]", this.locator);
        }
    }

    /**
     * Accepts either a ModbusSettings or a SlaveRegisters, since slaveid appears under both
     * slavesets and slaveregs; the parsing error is kept as the cause.
     */
    private void setSlaveId(String value, Object slave) throws SAXParseException {
        try {
            short val = ConfigValidator.parseUnitId(value);
            if ((slave instanceof ModbusSettings))
                ((ModbusSettings)slave).setSlaveId(val);
            else
                ((SlaveRegisters)slave).setSlaveId(val);
        }
        catch (OutOfRangeException ex) {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator, ex);
        }
    }

    private void setSlaveName(String value, Object slave) throws SAXParseException
    {
        try {
            // The description is validated in every mode, but the name is stored only in
            // multi-simulator mode and only on a ModbusSettings.
            String val = ConfigValidator.validateDescription(value);
            if ((slave instanceof ModbusSettings))
                if (AppContext.isMultiSim())
                    ((ModbusSettings)slave).setSlaveName(val);
        }
        catch (OutOfRangeException ex) {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator, ex);
        }
    }

    private void setSlaveBoolean(String eleName, String value) throws SAXParseException {
        try {
            boolean val;
            // Each bigvals flag is stored as a Boolean under its own element name; unrecognised
            // names are ignored.
            if (eleName.equals("littleendian")) {
                val = ValueParser.parseBoolean(value);
                this.slaveSettings.setProperty(eleName, new Boolean(val));
            }
            else if (eleName.equals("wordregs")) {
                val = ValueParser.parseBoolean(value);
                this.slaveSettings.setProperty(eleName, new Boolean(val));
            } else if (eleName.equals("wordcount")) {
                val = ValueParser.parseBoolean(value);
                this.slaveSettings.setProperty(eleName, new Boolean(val));
            }
        }
        catch (OutOfRangeException ex) {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator);
        }
    }

    private void setSlaveNumber(String eleName, String value) throws SAXParseException {
        try {
            boolean bool;
            int val;
            // byteswap is stored as a Boolean, base values go through parseInt32Range and sizes
            // through parseAddress, and each number is stored as an Integer under its element
            // name; unrecognised names are ignored.
            if (eleName.equals("byteswap")) {
                bool = ValueParser.parseBoolean(value);
                this.slaveSettings.setProperty(eleName, new Boolean(bool));
            }
            else if (eleName.equals("hbase")) {
                val = ConfigValidator.parseInt32Range(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("hsize")) {
                val = ConfigValidator.parseAddress(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("ibase")) {
                val = ConfigValidator.parseInt32Range(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("isize")) {
                val = ConfigValidator.parseAddress(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("cbase")) {
                val = ConfigValidator.parseInt32Range(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("csize")) {
                val = ConfigValidator.parseAddress(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("dbase")) {
                val = ConfigValidator.parseInt32Range(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
            else if (eleName.equals("dsize")) {
                val = ConfigValidator.parseAddress(value);

                this.slaveSettings.setProperty(eleName, new Integer(val));
            }
        }
        catch (OutOfRangeException ex) {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator);
        }
    }

    private void setSimulatorField(String eleName, String value) throws SAXParseException {
        try {
            if (eleName.equals("simname")) {
                ConfigValidator.validateName(value);
                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("interfacetype")) {
                // Matching is exact and case-sensitive, as for every fixed choice in these
                // setters.
                if ((!value.equals("Socket")) && (!value.equals("Serial")))
                    throw new OutOfRangeException("Invalid interface type: [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("packettype")) {
                if ((!value.equals("TCP")) && (!value.equals("RTU")) && (!value.equals("ASCII")))
                    throw new OutOfRangeException("Invalid packet type: [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("runinterval")) {
                // The interval is parsed to seconds and stored as a Double.
                double interval = ConfigValidator.parseSeconds(value);

                this.commonSettings.setProperty(eleName, new Double(interval));
            }
            else if (eleName.equals("enabletrace")) {
                boolean trace = ValueParser.parseBoolean(value);

                this.commonSettings.setProperty(eleName, new Boolean(trace));
            }
        }
        catch (OutOfRangeException ex)
        {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator);
        }
    }

    private void setLogField(String eleName, String value) throws SAXParseException {
        try {
            if (eleName.equals("logtowin")) {
                boolean logToWin = ValueParser.parseBoolean(value);

                this.commonSettings.setProperty(eleName, new Boolean(logToWin));
            }
            else if (eleName.equals("logtofile")) {
                boolean logToFile = ValueParser.parseBoolean(value);

                this.commonSettings.setProperty(eleName, new Boolean(logToFile));
            }
            else if (eleName.equals("logpath")) {
                // An empty path or file name is not stored, so whatever the settings already hold
                // stays.
                if (!value.equals(""))
                    this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("logfile")) {
                if (!value.equals(""))
                    this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("logsize")) {
                // The size text is only checked here; the original string, not the parsed result,
                // is stored.
                ConfigValidator.parseMemorySize(value);

                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("lograw")) {
                boolean logRaw = ValueParser.parseBoolean(value);

                this.commonSettings.setProperty(eleName, new Boolean(logRaw));
            }
            else if (eleName.equals("loginterp")) {
                int logInterp = ConfigValidator.parseExtensionLevel(value);

                this.commonSettings.setProperty(eleName, new Integer(logInterp));
            }
        }
        catch (OutOfRangeException ex)
        {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator);
        }
    }

    private void setSocketField(String eleName, String value) throws SAXParseException
    {
        try {
            if (eleName.equals("sockhost")) {
                // The host is stored as written, with no check.
                this.commonSettings.setProperty(eleName, value);
            } else if (eleName.equals("sockport")) {
                int port = ConfigValidator.parsePort(value);
                this.commonSettings.setProperty(eleName, new Integer(port));
            }
        }
        catch (OutOfRangeException ex) {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator);
        }
    }

    private void setSerialField(String eleName, String value) throws SAXParseException
    {
        try {
            if (eleName.equals("serport"))
                this.commonSettings.setProperty(eleName, value);
            else if (eleName.equals("speed")) {
                // The speed must be one of eight listed baud rates, matched as exact text, and
                // like the other serial values below it is stored as the written string.
                if ((!value.equals("1200")) && (!value.equals("2400")) && (!value.equals("4800")) && (!value.equals("9600")) && (!value.equals("19200")) && (!value.equals("38400")) && (!value.equals("57600")) && (!value.equals("115200")))
                    throw new OutOfRangeException("Invalid speed: [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("parity")) {
                if ((!value.equals("None")) && (!value.equals("Odd")) && (!value.equals("Even")))
                    throw new OutOfRangeException("Invalid parity value: [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("data")) {
                if ((!value.equals("7")) && (!value.equals("8")))
                    throw new OutOfRangeException("Invalid data bit value: [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            }
            else if (eleName.equals("stop")) {
                if ((!value.equals("1")) && (!value.equals("2")))
                    throw new OutOfRangeException("Invalid stop bit value : [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            } else if (eleName.equals("rts")) {
                if ((!value.equals("High")) && (!value.equals("Flow Control")) && (!value.equals("RS485")))
                    throw new OutOfRangeException("Invalid RTS value: [" + value + "]");

                this.commonSettings.setProperty(eleName, value);
            }
        }
        catch (OutOfRangeException ex)
        {
            throw new SAXParseException("Invalid value [" + value + "]", this.locator);
        }
    }

    /**
     * Null before a commonsets element has been read, or after error() has run.
     */
    public final ModbusSettings getCommonSettings()
    {
        return this.commonSettings;
    }

    public final ArrayList getSlaveRegisters() {
        return this.slaveRegisterList;
    }

    public final ArrayList getSlaveSettings() {
        return this.slaveSettingsList;
    }

    public final ArrayList getEnvRegisters() {
        return this.envRegisterList;
    }
}
