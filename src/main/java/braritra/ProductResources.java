package braritra;

import launcher.Launcher;

import java.util.HashMap;
import java.util.ListResourceBundle;

public class ProductResources extends ListResourceBundle {
	private Object entries[][] = {
		{"copyrightyr", "2015"},						// copyrightyr
		{"versionno", "3.02" },							// versionno
		{"fqprogname", "braritra.BrariTra"},		// fully qualified program name
		{"progname", "BrariTra"},					// program name
		{"progcode", "28"},								// program code
		{"dtdpath", "resource/braritra.dtd"},		// path to dtd
		{"dtdfile", "braritra.dtd" },				// application dtd
		{"logfile", "braritra.0.log" },				// log file
		{"docpath", "doc/" },							// doc. location
		{"imagepath", "image/" },						// image location
		{"simspath", "resource/Settings/"},				// Simulation examples location
		{"simsfilesample", "0_chromat.xml"},
		{"guiresources", "resources.GuiResources"},		// basename: gui resources
		{"exresources", "resources.ExceptionResources"}	// basename: exception resoures		
	};
	
	private HashMap lookup = new HashMap(entries.length);
 	public ProductResources() {
		for (int i = 0; i < entries.length; ++i) {
			lookup.put(entries[i], entries[i][0]);
		}
	}
	
	protected Object[][] getContents() {
		return entries;
	}
	public static void main(String[] args)
	{
		String theArg = "";
		if(args != null && args.length > 0)
			theArg = args[0];
		ProductResources pr = new ProductResources();
		Launcher.start(pr,theArg);
	}
}
