package uk.co.norrotec.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class loader that defines the program's classes itself, so that their
 * native libraries are looked up in the given folders.
 */
public class ExtClassLoader extends URLClassLoader {

	private final List<File> folders;

	private ExtClassLoader(URL[] urls, List<File> folders) {
		super(urls, ClassLoader.getPlatformClassLoader());
		this.folders = folders;
	}

	/**
	 * Create a loader over the class path whose libraries are found in the
	 * given folders, taken relative to the folder of the running jar and to
	 * the working directory.
	 * 
	 * @param paths
	 *            the library folders
	 * @return the class loader
	 */
	public static ClassLoader create(List<String> paths) {
		List<URL> urls = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			try {
				urls.add(new File(entry).toURI().toURL());
			} catch (MalformedURLException ignored) {
			}
		}
		File home = null;
		try {
			home = new File(ExtClassLoader.class.getProtectionDomain()
					.getCodeSource().getLocation().toURI()).getParentFile();
		} catch (URISyntaxException ignored) {
		} catch (SecurityException ignored) {
		}
		List<File> folders = new ArrayList<File>();
		for (String path : paths) {
			if (home != null)
				folders.add(new File(home, path));
			folders.add(new File(path).getAbsoluteFile());
		}
		return new ExtClassLoader(urls.toArray(new URL[0]), folders);
	}

	@Override
	protected String findLibrary(String name) {
		for (File folder : folders) {
			File lib = new File(folder, System.mapLibraryName(name));
			if (lib.isFile())
				return lib.getAbsolutePath();
		}
		return super.findLibrary(name);
	}

}
