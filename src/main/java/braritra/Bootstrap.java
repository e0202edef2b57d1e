/*
 * Starts the program: sets the AWT application name through a private toolkit field, builds a
 * class loader over a library directory, and reflectively runs braritra.ProductResources.main
 * through that loader with the same arguments.
 */
package braritra;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import uk.co.norrotec.loader.ExtClassLoader;

class Bootstrap
{
	
	public static void main(String[] args) {
		Toolkit tk = Toolkit.getDefaultToolkit();

		// Set the AWT application name through the toolkit
		// implementation's private field.
		try {
			Field awtAppClassNameField = tk.getClass().getDeclaredField(
					"awtAppClassName");
			awtAppClassNameField.setAccessible(true);
			awtAppClassNameField.set(tk, "BrariTra");
		} catch (Exception ignore) {
		}

		// Discover the external libraries.

		ArrayList<String> paths = new ArrayList<String>();
		paths.add("xresource/lib/jserial");
		ClassLoader cl = ExtClassLoader.create(paths);

		String productResources = "braritra.ProductResources";
		// Run ProductResources.main through the library class loader.
		try {
			Class<?> mainClass = cl.loadClass(productResources);
			Method mainM = mainClass.getMethod("main", new Class[] { (new String[0]).getClass() });
			// The receiver is null because main is static, and wrapping args in an Object[] passes
			// the whole array as the one parameter.
			mainM.invoke(null, new Object[] {args});
		} catch (Exception e) {
			// Exceptions thrown inside main arrive wrapped, so the cause is checked; a
			// missing-display error prints its message and exits with status 1.
			Throwable t = e.getCause();
			if((t instanceof InternalError || t instanceof HeadlessException) && t.getMessage().contains("DISPLAY variable")){
				System.err.println(t.getMessage());
				System.exit(1);
			}
			throw new RuntimeException(
					 "Can't call " + productResources + ".main", e);
		}
	}
}
