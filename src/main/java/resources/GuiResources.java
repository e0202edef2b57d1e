/*
 * Holds English display text for the user interface as a ListResourceBundle: titles, menu items,
 * tooltips, table headers, edit-dialog branches and intro paragraphs, serial-line choices and
 * register type names. Key suffixes group the entries, with "_mi" for menu items, "_tp" for tips
 * and "_lab" for field labels, and trailing comments mark the sections. ResourceBundle reads the
 * rows through getContents and serves getString by key, while the constructor separately indexes
 * each row against its key in a private map. Long intro paragraphs are built by joining string
 * literals and carry "<br>" markers inside them.
 */
package resources;

import java.util.HashMap;
import java.util.ListResourceBundle;

/**
 * Named by the "guiresources" entry of ProductResources as resources.GuiResources.
 * ResourceBundle.getBundle builds it with the public no-argument constructor, and looking up a key
 * not listed below raises MissingResourceException rather than returning null.
 */
public class GuiResources extends ListResourceBundle {
	/**
	 * Rows are {key, value} pairs that ListResourceBundle reads in order, so when a key repeats,
	 * the last row wins: of the three tooltip rows that share one key, only the last one, the
	 * "Holding/Input: Word Count:" text, is reachable. Values joined with + are compile-time
	 * constants, so each intro is one string, and a break appears only where a "<br>" is written.
	 * The speed, data-bit and stop-bit choices are Strings, not numbers, so getString("spd_96")
	 * yields the text "9600". A null key or value would make the first lookup throw
	 * NullPointerException.
	 */
	private Object entries[][] = {
			{"frontendtitle", ":  Modbus Slave Simulator - Acme Simulations"},				// titles
			{"opensavetitle", ": Open/Save Settings"},
			{"tracetitle", ":  Log Output"},
			{"helptitle", ":  Help"},
			{"filemenu", "File" },													// file menu
			{"setsmenu", "Settings" }, // settings (edit)
			{"viewmenu", "View"},
			{"helpmenu", "Help"},
			{"setsedit_mi",			"Edit Settings..."},
			{"fileopen_mi",			"Open Settings..."},
			{"filesave_mi",			"Save Settings..."},
			{"fileimportcsv_mi", 	"Import CSV (Registers)..."},
			{"fileexportcsv_mi", 	"Export CSV (Registers)..."},
			{"simsopen_mi",			"Simulation Examples..."},
			{"fileexit_mi",			"Exit"},
			{"helpman_mi",			"Manual"},																// help menu
			{"helphowto_mi",		"HOWTOs"},
			{"helpfaq_mi",			"Troubleshooting"},
			{"helpsim_mi",			"Simulation Examples"},
			{"helpreg_mi",			"Register..."},
			{"helpabout_mi",		"About"},
			{"viewtrace_mi",		"View Logging"},						// view menu
			{"pkttype_lab",	"Packet Type:"},									// settings (edit) components 
			{"interface_lab",	"Interface Type:"},
			{"parity_lab",		"Parity:"},
			{"datab_lab",		"Data Bits:"},
			{"stopb_lab",		"Stop Bits:"},
			{"speed_lab",		"Speed: "},
			{"rts_lab",			"RTS Control: "},
			{"socket",		"Socket"},
			{"serial",		"Serial"},
			{"rtu",			"RTU"},
			{"tcp",			"TCP"},
			{"ascii",		"ASCII"},
			{"port_lab",		"Port: "},
			{"host_lab",		"Host:"},

			{"delslave_i",
			"Deleting slave "},			// deletion of slave
			{"simsets_i", 
			"You may want to try loading an EXAMPLE SIMULATION. You can find"
			+ " settings files for them on the File menu at: File->Simulation Examples..."},
			{"simsetshelp_i", "The help contains a description of the simulation and a GUIDE to running it."},
			{"0_chromat", "Chromatograph"},
			{"1_flow_computer", "Flow computer"},
			{"2_room_heater_on_off",	"Room heater on-off controller"},
			{"3_room_heater_prop", "Room heater proportional controller"},
			{"4_room_heater_pi", "Room heater PI controller"},
			{"5_lift_pump_station", "Lift pump station"},
			{"6_gas_blender", "Gas blender"},
			
			{"logdate", "------------: Date : "},											// labels
			{"logsets", "------------: Settings file : "}, 
			{"trace", "Log"},
			{"logtow","Log to Window: "},										// trace components
			{"logtof","Log to File: "},
			{"logpath","File Path: "},
			{"logname","File Name: "},
			{"logbrowse","Browse..."},
			{"logsize","File Size (Max MB): "},
			{"logentries","Log Entries "},
			{"lograw","Raw: "},
			{"lograwH","Hex"},
			{"loginterp","Interpreted: "},
			{"loginone","None"},
			{"logistd"	,"Std"},
			{"logiextw","Ext (W)"},
			{"logiextwr","Ext (W/R)"},
			
			{"logtow_tp", "Log sent to window. To view check View->View Logging"},	// trace tips
			{"logtof_tp", "Log sent to file."},
			{"logsize_tp", "Maximum file size (Megabytes)."},
			{"logbrowse_tp", "Press to browse for an alternative file."},
			{"lograwH_tp", "Uninterpreted modbus messages in Hex."},
			{"loginone_tp", "None -excludes all interpreted data."},
			{"logistd_tp", "Standard - excludes the actual values written and read."},
			{"logiextw_tp", "Extended - includes the actual values written, but not those read."},
			{"logiextwr_tp", "Extended - includes the actual values written, and those read."},
		
			{"runsim", "Run Slave Simulation"},									// buttons
			{"servem","Serve Masters"},
			{"slavetable", "Registers for slave "},								// tables 
			{"envtable", "Environment Properties"},
			{"reg_addr", "Address"},											// register/environment properties headers
			{"reg_name", "Name"},
			{"reg_val", "Value"},
			{"reg_type", "Type"},
			{"reg_radix", "Radix"},
			{"reg_write", "RW"},
			{"reg_stat", "Statement"},
			// table column components
			{"radix2", "2"},
			{"radix8", "8"},
			{"radix10", "10"},
			{"radix16", "16"},
			
			{"int1", "disc/coil", },
			{"uint16", "uint16"},
			{"uint32", "uint32" },
			{"int16", "int16"},
			{"int32", "int32"},
			{"float32", "float32"},
			{"float64", "float64" },
			
			{"runsim_tp", "Run simulation of slaves and their environment  Ctrl-R"},	// button tips
			{"servem_tp", "Listen for requests from Modbus masters    Ctrl-G"},
			{"enabletrace_tp", "Enable logging of modbus packets sent & received    Ctrl-T"},
			{"fileopen_tp", "Open a configuration file to merge settings"},			// menu tips
			{"filesave_tp", "Save settings to configuration file"},
			{"fileimportcsv_tp", "Import registers to current selected slave from a CSV file"},
			{"fileexportcsv_tp", "Export registers of current selected slave to a CSV file"},
			{"simsopen_tp", "Open a Simulation example configuration file"},
			{"fileexit_tp", "Exit from program"},            
			{"viewtrace_tp", "View tracing of modbus messages"},
			
			{"editpref_tp", "Edit configuration"},									// preferences
			{"epreftitle", ": Edit Settings"},
			// dialog text.  branch
			{"branch_log",	"Edit Logging Settings"},
			{"branch_slaves","Edit Slave Settings"},
			{"branch_interface","Edit Interface to Master"},
			{"branch_aslave","Edit Slave Registers"},
			{"branch_env",	"Edit Environment"},
			{"branch_misc",	"Edit Miscellaneous"},
			// dialog text. paragraph intros 
			{"logintro", "This is where you edit logging features including whether to log to a"
			+ "<br>file or window, the file name and maximim file size, and the type"
			+ "<br> of log entries."},
			{"slavesintro",
			"This is where you add or remove a Modbus slave, or modify settings"
			+ "<br>specific to a slave"},
			{"interfaceintro", 
			"This is where you configure the interface to communicate with"
			+ "<br>one or more Modbus masters. You can select the type of packet" 
			+ "<br>to be sent as well as the type of connection to the master."
			+ "<br>This may be either serial or socket. Further properties of the"
			+ "<br>selected interface, such as the port, or line speed, may also"
			+ "<br> be edited here."},
			{"interfaceintro_slavesel", 
			"<br>Additionally, you may select which slaves respond to the master"
			+ "<br>when connected."},
			{"aslaveintro",
			"This is where you add or remove registers for a Modbus slave"
			+ "<br>and define how their values should change in the simulation"},
			{"envintro",
			"This is where you add or remove properties of the environment of"
			+ "<br>Modbus slaves, and define how the properties should change in"
			+ "<br>the simulation"},
			{"editmiscintro",
			"This group is for general features of a simulation."},
			// dialog tabbed panes
			{"tab1_log", "Simulation"},
			{"tab2_log", "Interface"},
			{"tab3_log", "Logging"},
			// dialog leaf nodes
			{"leaf_log", "Edit Logging    ."},
			{"leaf_addslave", "Add Slave"},
			{"leaf_delslave", "Delete Slave"},
			{"leaf_delallslave", "Delete All Slaves"},
			{"leaf_addmap", "Map Addresses"},
			{"leaf_bigval", "Set 32/64-bit Values"}, 
			{"leaf_interface", "Edit Interface"},
			{"leaf_slavesconnected", "Edit Slaves Connected ."},
			{"leaf_addreg","Add Register"},
			{"leaf_delreg", "Delete a Register"},
			{"leaf_delallreg", "Delete All Registers"},
			{"leaf_editregexpr", "Edit Register Statement"},
			{"leaf_run", "Edit Run Interval"},
			{"leaf_simname", "Edit Simulation Title "},
			{"leaf_addereg", "Add Property"},
			{"leaf_delereg", "Delete a Property"},
			{"leaf_delallereg", "Delete All Properties"},
			{"leaf_editeregexpr", "Edit Property Statement"},
			// dialog representations
			{"edit",		"Edit"},
			{"add",			"Add"},
			{"delete",		"Delete"},
			{"close",		"Close"},
			{"help",		"Help"},
			{"slaveid_lab",			"Slave Id:"},
			{"slavename_lab",			"Slave Name:"},
			{"regaddr_lab",			"Register Address:"},
			{"eregname_lab",			"Property Name:"},
			{"delallslaves_t",			"Delete All Slaves"},
			{"delalleregs_lab",			"Delete All Environment Properties"},
			{"runinterval",			"Run Interval (seconds):"},
			{"simname",			"Simulation Title:"},
			{"reg_qty",			"Quantity"},
			{"littlend",		"Little Endian"},
			{"hi_wr_l", 		"Holding/Input:\nWord Registers"},
			{"hi_wc_l",			"Holding/Input:\nWord Count"},
			{"h_base_l",		"Hold:\nBase"},
			{"h_num_l",			"Hold:\nNo"},
			{"i_base_l",		"Input:\nBase"},
			{"i_num_l",			"Input:\nNo"},
			{"c_base_l",		"Coil:\nBase"},
			{"c_num_l",			"Coil:\nNo"},
			{"d_base_l",		"Disc:\nBase"},
			{"d_num_l",			"Disc:\nNo"},
			{"cd_swap_l",		"C/D:\nSwap"},
			// dialog tool tips 
			{"addslave_tp",			"Enter slave identifier"} , // Add Slave tab
			{"addslavename_tp",			"Enter slave name (OPTIONAL)"} , 			
			{"delslave_tp",			"Select the slave to be deleted"} , // Delete Slave tab
			{"slaveid_tp",			"Slave id: number representing slave"} ,
			{"hbase_tp",			"Holding Register - base address"} ,
			{"hnum_tp",				"Holding Register - number of addresses"} ,
			{"ibase_tip",			"Input Register - base address"} ,
			{"inum_tp",				"Input Register - number of addresses"} ,
			{"dbase_tp",			"Discrete Input - base address"} ,
			{"dnum_tp",				"Discrete input - number of addresses"} ,
			{"cbase_tp",			"Coil - base address"} ,
			{"cnum_tp",				"Coil - number of addresses"} ,
			{"cdswap_tp",			"Coil/Discrete input: swap bytes"},
			{"",						"Little Endian: the order of words within 2-word and 4-word values"},
			{"",						"Holding/Input: Word Registers:"},
			{"",						"Holding/Input: Word Count:"},
			{"seladdreg_tp", 		"Select the slave to which you want to add registers"}, // add register
			{"qtyreg_tp",			"Quantity of registers to add"},
			{"addreg_tp",			"Address of register (the first address if adding more than 1 )"},
			{"namereg_tp",			"Optional name for register"}, // name optional
			{"valreg_tp",			"Value of register"},
			{"typereg_tp",			"Type and size of value"},
			{"radixreg_tp",			"Radix to use to display value (Integers only)"},
			{"writereg_tp",			"Value can be written to by master(on)"},
			{"exprreg_tp",			"Statement to control register value"},
			{"exprereg_tp",			"Statement to control property value"},
			{"seledit_tp",			"Select the slave to be edited"},
			{"confirm_delreg",		"Deleted slave register ["},
			{"confirm_delereg",		"Deleted environment property ["},
			{"selregdel_tp",		"Select the register to be deleted"}, // delete register
			{"selregedit_tp",		"Select the register to be edited"}, // edit register
			{"seldelreg_tp",		"Select the slave for which all registers are to be deleted"}, // delete all registers
			{"nameprop_tp",			"Name for property (obligatory)"}, // name obligatory
			{"valprop_tp",			"Value of property"},
			{"seleregedit_tp",		"Select the property to be edited"}, // edit property
			{"seleregdel_tp",		"Select the property to be deleted"},
			{"runinterval_tp_multi",		"Time interval for updating slaves and environment (secs)"}, // run
			{"runinterval_tp",		"Time interval for updating a slave (secs)"},
			{"simname_tp",			"Name for the simulation (OPTIONAL)"}, // sim name
			{"pkttype_tp",			"Type of packet"}, // packet type
			{"intfctype_tp",		"Type of interface to device"}, // interface type
			{"serport_tp",			"Name of serial port"}, // serial port
			{"speed_tp",			"Speed in bits/sec"}, 
			{"datab_tp",			"Number of data bits"},
			{"stopb_tp",			"Number of stop bits"},
			{"parity_tp",			"The type of error checking"},
			{"rts_tp",				"Flow control options"},
			{"host_tp",				"Host name or IP address on which to accept connections"},
			{"port_tp",				"Port number"},
			// masterd choices
			{"spd_12", "1200"},
			{"spd_24", "2400"},				// speed
			{"spd_48", "4800"},
			{"spd_96", "9600"},
			{"spd_192", "19200"},
			{"spd_384", "38400"},
			{"spd_576", "57600"},
			{"spd_1152", "115200"},
			{"datab_7", "7"}, 				// data bits
			{"datab_8", "8"},
			{"stopb_1", "1"}, 				// stop bits
			{"stopb_2", "2"},
			{"par_none", "None"},
			{"par_odd", "Odd"},
			{"par_even", "Even"},
			{"rts_high", "High"},
			{"rts_flow", "Flow Control"},
			{"rts_rs485", "RS485"},	
			// registers
			{"reg_int1", "Discrete/Coil"},
			{"reg_uint16", "Uint 16-bit"},
			{"reg_uint32", "Uint 32-bit"},
			{"reg_int16", "Integer 16-bit"},
			{"reg_int32", "Integer 32-bit"},
			{"reg_float32", "Floating-point 32-bit"},
			{"reg_float64", "Floating-point 64-bit"},
			// errors
			{"result_infin", "Floating-point result 'Infinity' is\nincompatible with register of integer type"},
			{"result_nan", "Floating-point result 'NaN' is\nincompatible with register of integer type"},
			// slave settings labels
			{"slaveid_t", 	"SlaveId"},
			{"holdb_t", "Hold: Base"},
			{"holdn_t", "Hold: No."},
			{"inputb_t", "Input: Base"},
			{"inputn_t", "Input: No."},
			{"discb_t", "Disc: Base"},
			{"discn_t", "Disc: No."},
			{"coilb_t", "Coil: Base"},
			{"coiln_t", "Coil: No."},
			{"cdswap_t", "C/D: Swap: "}
	};
	/**
	 * Keyed by row arrays, which HashMap compares by identity, with each row's key string as the
	 * value, so it holds one mapping per row even for rows that share a key. The initializer
	 * relies on entries being declared and assigned before it. The initial capacity is the row
	 * count: for 300 rows, HashMap rounds up to 512 buckets with a threshold of 384, so filling it
	 * would not resize.
	 */
	private HashMap lookup = new HashMap(entries.length);
 	/**
 	 * Field initializers run before this body, so entries and an empty lookup already exist here.
 	 * The loop changes nothing else in the bundle, and ResourceBundle lookups go through
 	 * getContents rather than through this private map.
 	 */
 	public GuiResources() {
		// Walks rows 0 to entries.length - 1, so an empty array would leave the map empty without
		// error. Every row here has at least one element, which the [0] access below requires.
		for (int i = 0; i < entries.length; ++i) {
			// Stores the row itself as the map key and its first element, the bundle key, as the
			// value; for the row {"rtu", "RTU"}, this adds that row mapped to "rtu".
			lookup.put(entries[i], entries[i][0]);
		}
	}
	
	/**
	 * ListResourceBundle calls this hook on the first lookup to copy the rows into its own
	 * key-to-value table, which it keeps for later calls. The rows must therefore be complete
	 * before any getString; because entries is filled in its initializer, they are complete once
	 * the constructor returns.
	 */
	protected Object[][] getContents() {
		// Hands back the instance's own array, not a copy, so the bundle reads exactly the rows
		// declared above, in their written order.
		return entries;
	}			
}
