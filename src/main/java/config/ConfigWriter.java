package config;

import app.ui.AppContext;

import app.model.EnvironmentList;
import app.model.SlaveList;
import app.model.ModbusSettings;
import app.model.Register;
import app.model.SlaveData;
import app.model.SlaveRegisters;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Writes XML configuration files
 */
public final class ConfigWriter
{
	/** Name of top-level tag */
	private String rootName = "configuration";

	/** First line of a document, containing the Xml declaration */ 
	private String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** A warning comment to include in the file just after the XML header */
	private String warningComment = "Warning: this document should not be modified directly";

	/** DOCTYPE element */
	private String doctype = null;
	
	/** Destination for the XML text */
	private PrintWriter writer;

	/** Application context */
	private AppContext app;
	
	/**
	 * Constructor taking only the writer
	 * @param writer the PrintWriter to use
	 */
	private ConfigWriter(PrintWriter writer)
	{
		this.writer = writer; 
	}
	
	/**
	 * Constructor
	 * @param dtdUrl URL of the document to put in the DOCTYPE.
	 * @param writer the PrintWriter to use
	 * @param app the application context
	 */
	public ConfigWriter(String dtdUrl, PrintWriter writer, AppContext app)
	{
		this(writer);
		doctype = "<!DOCTYPE " + rootName + " SYSTEM \"" + dtdUrl + "\"" + '>';
		this.app = app;
	}

	/**
	 * Generate an indentation string
	 * @param indent indentation level
	 * @return a string consisting of indent tab characters
	 */
	private static String indent(int indent)
	{
		String s = new String();
		for (int i = 0; i < indent; i++)
			s += '\t';
		return s;
	}

	/**
	 * Write an opening tag
	 * @param name the name of the tag to write
	 * @param indent the indentation level
	 * @throws SAXException on I/O error
	 */
	private void openTag(String name, int indent) throws SAXException
	{
		String s = indent(indent);

		writer.println();
		writer.print(s + '<' + name + '>');
		if (writer.checkError())
			throw new SAXException("I/O error");
	}
	
	/**
	 * Write a closing tag
	 * @param name the name of the tag to write
	 * @param indent the indentation level
	 * @throws SAXException on I/O error
	 */
	private void closeTag(String name, int indent) throws SAXException
	{
		String s = indent(indent);

		writer.print("</" + name + '>');
		if (writer.checkError())
			throw new SAXException("I/O error");
	}
	
	/**
	 * Write a line of text
	 * @param line the text to write
	 * @throws SAXException on I/O error
	 */
	private void writeLine(String line) throws SAXException
	{
		writer.println(line);
		if (writer.checkError())
			throw new SAXException("I/O error");
	}

	/**
	 * Write the XML file
	 * @throws SAXException on I/O error
	 */
	public final void write() throws SAXException
	{
		int indent = 0;

		writeLine(xmlHeader);
		if (!warningComment.equals(""))
			writeLine("<!-- " + warningComment + " -->");

		if (doctype != null)
			writeLine(doctype);

		writeLine('<' + rootName + '>');
		indent++;
		
		ModbusSettings settings = AppContext.getProperties();
		
		openTag("commonsets", indent++);
		openTag("misc", indent++);
		writeElement("simname", escape(settings.getSimName()), indent);
		writeElement("interfacetype", settings.getInterfaceType(), indent);
		writeElement("packettype", settings.getPacketType(), indent);
		writeElement("runinterval", String.valueOf(settings.getRunInterval()), indent);
		writeElement("enabletrace", String.valueOf(settings.isEnableTrace()), indent);
		closeTag("misc", --indent);
		
		openTag("log", indent++);
		writeElement("logtowin", String.valueOf(settings.isLogToWin()), indent);
		writeElement("logtofile", String.valueOf(settings.isLogToFile()), indent);
		writeElement("logpath", escape(settings.getLogPath()), indent);
		writeElement("logfile", escape(settings.getLogFileName()), indent);
		writeElement("logsize", settings.getLogSize(), indent);
		writeElement("lograw", String.valueOf(settings.isLogRaw()), indent);
		writeElement("loginterp", String.valueOf(settings.getLogInterp()), indent);
		closeTag("log", --indent);
		
		openTag("serial", indent++);
		writeElement("serport", settings.getSerialPort(), indent);
		writeElement("speed", settings.getSpeed(), indent);
		writeElement("parity", settings.getParity(), indent);
		writeElement("data", settings.getDataBits(), indent);
		writeElement("stop", settings.getStopBits(), indent);
		writeElement("rts", settings.getRts(), indent);
		closeTag("serial", --indent);

		openTag("socket", indent++);
		writeElement("sockport", String.valueOf(settings.getSocketPort()), indent);
		writeElement("sockhost", settings.getSocketHost(), indent);
		closeTag("socket", --indent);
		
		closeTag("commonsets", --indent);

		writeSlaveSets(SlaveList.getSettings(), "slavesettings", indent);
		
		writeSlaveRegs(SlaveData.getSlaves(), "slaveregisters", indent);

		if (AppContext.isMultiSim())
			writeEnvRegs(EnvironmentList.getEnvList(), "envregisters", indent);

		writeLine("</" + rootName + '>');
	}
	
	/**
	 * Write a tag and a single string value.
	 * The value is written as given, without escaping.
	 * @param name the name of the tag to write
	 * @param value the string value to write
	 * @param indent the indentation level
     * @throws SAXException on I/O error
	 */
	private void writeElement(String name, String value, int indent) throws SAXException
	{
		openTag(name, indent);
		writer.print(value);
		writer.flush();
		if (writer.checkError())
			throw new SAXException("I/O error");
		closeTag(name, indent);
	}

	/**
	 * Write the settings of each slave
	 * @param slaves the list of slave settings
	 * @param element the name of the top-level element
	 * @param indent the indentation level
	 * @throws SAXException on I/O error
	 */
	private void writeSlaveSets(List<ModbusSettings> slaves, String element, int indent) throws SAXException
	{
		openTag(element, indent++);

		for (ModbusSettings settings : slaves)
		{
			openTag("slavesets", indent++);
			int slaveId = settings.getSlaveId();
			writeElement("slaveid", String.valueOf(slaveId), indent);

			if (AppContext.isMultiSim())
				writeElement("slavename", escape(String.valueOf(settings.getSlaveName())), indent);
			openTag("addmaps", indent++);
			writeElement("hbase", String.valueOf(settings.getHBase()), indent);
			writeElement("hsize", String.valueOf(settings.getHSize()), indent);
			writeElement("ibase", String.valueOf(settings.getIBase()), indent);
			writeElement("isize", String.valueOf(settings.getISize()), indent);
			writeElement("cbase", String.valueOf(settings.getCBase()), indent);
			writeElement("csize", String.valueOf(settings.getCSize()), indent);
			writeElement("dbase", String.valueOf(settings.getDBase()), indent);
			writeElement("dsize", String.valueOf(settings.getDSize()), indent);
			writeElement("byteswap", String.valueOf(settings.isByteSwap()), indent);
			closeTag("addmaps", --indent);
			openTag("bigvals", indent++);
			writeElement("littleendian", String.valueOf(settings.isLittleEndian()), indent);
			writeElement("wordregs", String.valueOf(settings.isWordRegs()), indent);
			writeElement("wordcount", String.valueOf(settings.isWordCount()), indent);
			closeTag("bigvals", --indent);
			closeTag("slavesets", --indent);
		}
		closeTag(element, --indent);
	}

	/**
	 * Write the data for each slave id
	 * @param slaveReg the list of SlaveRegisters structures
	 * @param element the name of the top level element
	 * @param indent the indentation level
	 * @throws SAXException on I/O error
	 */
	private void writeSlaveRegs(ArrayList slaveReg, String element, int indent) throws SAXException
	{
		openTag(element, indent++);
		
		for (Object element2 : slaveReg)
		{
			SlaveRegisters slaveRegs = (SlaveRegisters) element2;
			openTag("slaveregs", indent++);
			writeElement("slaveid", String.valueOf(slaveRegs.getSlaveId()), indent);
			openTag("regs", indent++);
			for (int r = 0; r < slaveRegs.getRegisterCount(); r++)
			{
				Register reg = slaveRegs.getRegister(r);
				openTag("reg", indent++);
				writeElement("addr", String.valueOf(reg.getAddress()), indent);
				writeElement("name", escape(reg.getName()), indent);
				writeElement("type", String.valueOf(reg.getType()), indent);
				writeElement("radix", String.valueOf(reg.getRadix()), indent);
				
				if (reg.getType().equals("int16") || reg.getType().equals("int32") || reg.getType().equals("disc/coil"))
					writeElement("val", String.valueOf((int) reg.getValue()), indent);
				else if (reg.getType().equals("uint16"))
					writeElement("val", String.valueOf((long) reg.getValue() & 0xffffL), indent);
				else if (reg.getType().equals("uint32"))
					writeElement("val", String.valueOf((long) reg.getValue()), indent);
				else
					writeElement("val", String.valueOf(reg.getValue()), indent);

				writeElement("writeable", String.valueOf(reg.isWriteable()), indent);
				writeElement("expr", escape(reg.getExpression()), indent);
				closeTag("reg", --indent);
			}

			closeTag("regs", --indent);
			closeTag("slaveregs", --indent);
		}
		closeTag(element, --indent);
	}

	/**
	 * Write the environment-level registers
	 * @param envRegList the list of environment registers
	 * @param element the name of the top level element
	 * @param indent the indentation level
	 * @throws SAXException on I/O error
	 */
	private void writeEnvRegs(ArrayList envRegList, String element, int indent) throws SAXException
	{
		openTag(element, indent++);

		for (Object element3 : envRegList)
		{
			Register reg = (Register)element3;
			openTag("envreg", indent++);
			writeElement("name", escape(reg.getName()), indent);
			writeElement("type", String.valueOf(reg.getType()), indent);
			writeElement("radix", String.valueOf(reg.getRadix()), indent);
			
			if (reg.getType().equals("int16") || reg.getType().equals("int32") || reg.getType().equals("disc/coil"))
				writeElement("val", String.valueOf((int) reg.getValue()), indent);
			else if (reg.getType().equals("uint16"))
				writeElement("val", String.valueOf((long) reg.getValue() & 0xffffL), indent);
			else if (reg.getType().equals("uint32"))
				writeElement("val", String.valueOf((long) reg.getValue()), indent);
			else
				writeElement("val", String.valueOf(reg.getValue()), indent);
			
			writeElement("expr", escape(reg.getExpression()), indent);

			closeTag("envreg", --indent);
		}

		closeTag(element, --indent);
	}
	
	/**
	 * Escape characters that are special for an XML parser.
	 * Also escape apostrophes and the quote marks (") characters.
	 * The resulting string can be safely written between an opening and a
	 * closing tag.
	 * @param s the arbitrary string to be escaped
	 * @return the escaped string
	 */
	private static String escape(String s)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '<')
				b.append("&lt;");
			else if (s.charAt(i) == '>')
				b.append("&gt;");
			else if (s.charAt(i) == '&')
				b.append("&amp;");
			else if (s.charAt(i) == '\"')
				b.append("&quot;");
			else if (s.charAt(i) == '\'')
				b.append("&apos;");
			else
				b.append(s.charAt(i));
		}
		return b.toString();
	}
}
