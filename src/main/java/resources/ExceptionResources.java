/*
 * Supplies English message text for errors, warnings, input validation and some dialog labels as a
 * ListResourceBundle keyed by short strings. The resource-bundle machinery reads the key/value
 * rows through getContents, and callers fetch a fragment by key. Many values end in "[", ": " or a
 * space, which leaves room for text to be appended after them. The constructor also fills a
 * private map from each row to its key.
 */
package resources;

import java.util.HashMap;
import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle it can be found by ResourceBundle.getBundle under the base name
 * resources.ExceptionResources, the value of the "exresources" entry in ProductResources, through
 * its public no-argument constructor. Asking getString for a key that is not in the rows throws
 * MissingResourceException rather than returning null.
 */
public class ExceptionResources extends ListResourceBundle {
	/**
	 * Each row is a {key, value} pair. Keys must be non-null Strings and values non-null, or
	 * ListResourceBundle throws NullPointerException when it first loads them. Rows are read in
	 * order, so a key that appears more than once resolves to its last row: "illegalarg" occurs
	 * three times, and getString("illegalarg") returns "Invalid argument: ". The numeric range
	 * texts are plain strings and do no checking of their own.
	 */
	private Object entries[][] = {
			{"shutdown", "Shutting down now: "},
			{"outofmem", "low on memory ...\n(see Troubleshoot)\nCurrent maximum memory size (megabytes): ["},
			{"slavelabel", "Slave: "},
			{"addrlabel", "Address: "},
			// ranges
			{"num_fltrange", "1.4E-45 to 3.4028235E38" },
			{"num_dblrange", "4.9E-324 to 1.7976931348623157E308"},
			{"num_intrange", "-2147483648 to 2147483647"},
			{"num_shrtrange", "-32768 to 32767"},
			{"num_unshrtrange", "0 to 65535"},
			{"num_unirange", "0 to 4294967295"},
			{"num_dcrange", "0 - 1" },
			// number problems
			{"num_range", "Number required in range: " },
			{"num_unshortrange", "Number required in range: 0 - 65536"},
			{"num_unintrange", "Number required in range: 0 - 2147483647"},
			// string problems
			{"str_name", "Name: a name is required (letters only)"},
			{"str_len", "Name: length should be 30 characters or less"},
			// gui text
			{"loadfilemi", "XLoad Settings/Registers..."},
			{"savefilemi", "Save Settings/Registers..."},
			{"exitfilemi", "Exit"},
			{"manhelpmi", "Manual"},
			{"howtohelpmi", "HOWTOs"},
			{"faqhelpmi", "Troubleshooting"},
			{"simhelpmi", "Simulation Examples"},
			{"reghelpmi", "Register..."},
			{"abouthelpmi", "XAbout"},
			{"traceviewmi", "XView Tracing"},
			{"okkey", "OK"},
			{"cancelkey", "Cancel"},
			{"pktlabelmasterd", "Packet Type:"},
			{"interflabelmasterd", "XInterface Type:"},
			{"sockintertitlemasterd", "Socket Interface:"},
			{"serintertitlemasterd", "Serial Interface:"},
			{"socketcombomasterd", "Socket"},
			{"serialcombomasterd", "Serial"},
			{"rtucombomasterd", "RTU" },
			{"tcpcombomasterd", "TCP"},
			{"asciicombomasterd", "ASCII"},
			{"titlemasterd", "Master Interface"},
			{"socketsockpanelmasterd", "Socket Interface:"},
			{"serialserpanelmasterd", "Serial Interface:"},
			{"hostlabelsockpanelmasterd", "XHost:"},
			{"portlabelsockpanelmasterd", "Port:"},
			{"fieldval", "Value: "},
			// input
			{"servemasters", "servemasters"},
			{"runslaves", "runslaves"},
			{"illgnosel", "No selected item or index"},
			{"illegalarg", "Unknown Type: "},
			{"illegalarg", "Unknown Packet Type: "},

			{"warn", "Warning: "},
			{"follow", "The following "},
			{"regsexist", "the following register(s) do not yet exist: "},
			{"slavesexist", "the following slaves do not yet exist: "},
			{"slaveexist", "The following slave does not exist: "},
			{"envsexist", "the following environment properties do not yet exist: "},
			
			// expression evaluation problems
			{"E1", "E1: Expecting number, variable or open parenthesis "},
			{"EO", "E0: No expression:\n["},
			{"E8", "E8: Invalid numeric expression:\n"},
			{"E5a", "E5: Expecting relational expression:\n"},
			{"E5b", "E5: Expecting another relational expression or 'then':\n"},
			{"E9", "E9: Expecting 'else'(after space):\n"},
			{"E11", "E11:Expecting numeric expression or 'else':\n"},
			{"E6", "E6: Expecting a relational expression after OR:\n"},
			{"E15", "E15: Register Address: number required in range 0-2147483647 : "},
			// communication error
			{"sockerr", "Socket Connection Error:\n" },
			
			// serial errors
			{"nocomms", "Serial: comms not available. "},
			{"noavports", "Serial: no serial ports currently available. "},
			{"portopen", "Can't open port: "},
			{"portprob1", "\nNo such port, or the port is in use, or you don't\nhave permission to access it.\nIf the port has become available since you\nstarted BrariTra, you may need to restart it." },
			{"portprob2", "\nNo such port, or you don't\nhave permission to access it.\nIf the port has become available since you\nstarted BrariTra, you may need to restart it." },
			{"portread", "Port does not allow reading"},
			{"portwrite", "Port does not allow writing"},
			// radix
			{"radtype", "Value: number required in the selected Radix and range for the selected Type "}, 
			{"typeval" , "Type: the type should have an adequate range for the value "},
			{"valval" , "Value: the value should be a number in the radix and range for the type: "},
			{"restoretype", "  ....restoring old type" },
			{"restoreval", " ....restoring old value" },
			// XML parsing
			{"sax", "Error creating XML parser ["},
			{"saxconf", "Error configuring default XML parser ["},
			// types
			{"int16", ""}, {"int32", ""}, {"float32", ""}, {"float64", ""},
			
			{"noslavestodel", "No slaves to delete" },
			{"noslaves", "No slaves" },
			{"noslavesnoregs", "No slaves, and no registers" },
			{"unknowntype", "Unknown type ["	},
			{"noslaveid", "No slave with identifier [" },
			{"noregatadd", "No register at address ["},
			{"noregname", "] No register called ["},
			{"dupadd", "Address duplicated ["},
			{"exprforreg", "In statement for register ["},
			{"qty:", "Quantity: " },
			{"register[", "Register ["},
			{"property[", "Property ["},
			{"slave[", "Slave ["},
			{"dup", "] already exists"},
			{"illgslavesel", "If the shared selected slave is \"\" then the combo item should already be set to null and the index to -1"},
			{"noenvname", "no environment property with name ["},
			{"dupname", "This name is already used ["},
			{"exprforereg", "In statement for environment property ["},
			
			{"errorcmdpath1", "An error occurred while trying to resolve the pathname: "},
			{"errorcmdpath2",
		"This command line argument is neither a file nor directory: "},
			{"errorcmdpath3", "File in command line argument not found: "},

			{"saxio", "I/O error"},
			{"sax_endelem", "End element not the last element" },
			{"illegalarg", "Invalid argument: " },
			{"illegalval", "invalid value: " },
			{"illegalelem", "invalid element: " },
			{"illegalexpr", "Corrupt register expression" },
			{"openerr", "Unable to open file" },
			{"writeerr", "Write error on log: " },
			{"backuperr", "Cannot backup log file: " },
			{"restoresets", "Restoring original settings - error in file: "},
			{"lineno", " lineno [" },
			// failures
			{"createerr[", "Error creating temporary file [" },
			{"openabort", "Open aborted: "},
			{"saveabort", "Save aborted: "},
			{"importCSVabort", "Import CSV aborted: "},
			{"exportCSVabort", "Export CSV aborted: "},
			
			{"restoreerr", "Open: Error opening file. Unable to restore original settings "},
			{"saveerr[", "error saving original data ["},
			{"illgparse", "Invalid parser result"},
			{"extraslave", "Slave id is not the same as the current slave"},
			{"extraslaves", "Too many slaves in file "},
			{"slavenum_incon",
			"Differing number of slaves in settings and registers"},
			{"slaveid_incon", "Inconsistent slave ids"},
			{"slaveid_dup[", "Duplicate slave id ["},
			{"slaveid_order[", "Ordering of slave ids ["},
			{"regid_dup[", "Duplicate register id ["},
			{"regid_order[", "Ordering of registers ids ["},
			{"eregid_dup[", "Duplicate environment id ["},
			{"eregid_order[", "Ordering of environment ids ["},
			
			{"nocommspkg", "Open: serial option set, but serial comms is not available. Setting the interface to defaults"},
			{"noavports2", "Open: serial option set, but no serial ports currently available. Setting the interface to defaults"},
			{"serportnum[", "Open: serial port no ["},
			{"noport", " does not match the ports currently available. Setting the default port"},
			// CSV
			{"csv", "CSV file: "},
			{"csvheaders", "Line 1 - expecting header line (with obligatory Address column)"},
			{"csvvalues", "Number of values different to number of column headers"},
			{"csvnoregs", "Expecting one or more registers after headers"},
			{"csvnoheader", "Line 1 - empty header in column" },
			{"csvillegalch", "Illegal characters in unquoted string"},
			{"csvnocloseq", "Missing a closing quote"},
			{"csvnoregaddr", "Missing the register Address "},
			{"", ""}
			
	};

	/**
	 * Maps each row array to that row's key string. Arrays hash by identity, so the map answers
	 * only for the exact row objects held in entries. Its initializer reads entries.length, which
	 * works because entries is declared above it and is already assigned. The capacity is the row
	 * count; for example, 200 rows round up to 256 buckets with a resize threshold of 192, so the
	 * 193rd put resizes.
	 */
	private HashMap lookup = new HashMap(entries.length);
 	/**
 	 * Runs after both field initializers and walks every row once, so the map ends with one
 	 * mapping per row. Duplicate keys are included, because the row arrays themselves are distinct
 	 * objects.
 	 */
 	public ExceptionResources() {
		for (int i = 0; i < entries.length; ++i) {
			// entries[i][0] is the key, so the row is stored as the map key and the bundle key as
			// the value, the reverse of the bundle's own key-to-value lookup.
			lookup.put(entries[i], entries[i][0]);
		}	
  	}
  	
 	/**
 	 * ListResourceBundle calls this the first time a key is looked up, then builds and keeps its
 	 * own key-to-value table from these rows, so later lookups on the same instance do not come
 	 * back here.
 	 */
 	protected Object[][] getContents() {
		// Returns the live array rather than a copy; entries is an instance field, so each bundle
		// object hands back its own rows.
		return entries;
	}
  				
}
