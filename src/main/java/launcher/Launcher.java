package launcher;

import app.error.TypeException;
import app.model.ModbusSettings;
import app.ui.AppContext;
import app.ui.FrontEnd;
import app.util.StartupState;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Public entry point of the program.
 *
 * <p>It records the configuration bundle, initialises the application
 * context, checks an optional command-line path to a simulation-settings
 * file, and configures a validating SAX parser.  The rest of the startup
 * runs on the Swing Event Dispatch Thread through these classes:</p>
 * <ul>
 *   <li>{@link StartupTask} &ndash;
 *       the {@link Runnable} passed to
 *       {@code SwingUtilities.invokeLater} inside {@link #start}.</li>
 *   <li>{@link StartCallback} &ndash;
 *       the callback handed to {@code ErrorSink.start} by
 *       {@link StartupTask#run()}; it opens the main window.</li>
 *   <li>{@link VersionCheckTask} &ndash;
 *       the {@code Runnable} dispatched by {@link StartCallback} to perform
 *       the settings file load or version check.</li>
 *   <li>{@link WindowCloseListener} &ndash;
 *       terminates the JVM when the main window is closed.</li>
 *   <li>{@link DtdResolver} &ndash;
 *       the {@link EntityResolver} that substitutes a local
 *       DTD resource for the DTD declared in the settings XML.</li>
 * </ul>
 */
public class Launcher {

    /** The main application window; set once the UI is open. */
    public static FrontEnd mainWindow = null;

    /** Configuration resource bundle for this launcher session. */
    static ResourceBundle configBundle = null;

    /** Shared application context created at startup. */
    static AppContext app = null;

    /** Localisation string table (general messages). */
    static ResourceBundle messages = null;

    /** Localisation string table (error messages). */
    static ResourceBundle errorMessages = null;

    /** Settings object for the current session. */
    static ModbusSettings settings = null;

    // =========================================================================
    // Constructor -- SAX parser setup
    // =========================================================================

    /**
     * Constructs the launcher and configures the validating SAX parser
     * used to load simulation-settings XML files.
     */
    Launcher() {

        super();

        /*
         * Load UI string tables.
         */
        Launcher.messages      = AppContext.getDefaultBundle();
        Launcher.errorMessages = AppContext.getBundle();

        /*
         * Set up a SAX parser to accept documents that contain a
         * doctype declaration.
         * Create JAXP SAXParserFactory and configure it
         */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(true);
        EntityResolver resolver = new DtdResolver(this);
        try {
            /* Do not expand external general entities */
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);

            SAXParser parser = spf.newSAXParser();

            org.xml.sax.XMLReader xmlreader =
                    parser.getXMLReader();
            xmlreader.setEntityResolver(resolver);

            /* Make the XMLReader available to the rest of the application */
            AppContext.setXmlReader(xmlreader);
            AppContext.setDtdPath(
                    configBundle.getString("dtdpath"));

        } catch (SAXException se) {
            AppContext.getStatusBar().showError(
                    AppContext.getBundle().getString("sax") +
                    se.getMessage() + "]");
            System.exit(0);
        } catch (ParserConfigurationException pce) {
            AppContext.getStatusBar().showError(
                    AppContext.getBundle().getString("saxconf") +
                    pce.getMessage() + "]");
            System.exit(0);
        }
    }

    // =========================================================================
    // Main entry point
    // =========================================================================

    /**
     * Application entry point.
     *
     * <p>Steps performed:</p>
     * <ol>
     *   <li>Initialise the {@link AppContext} from the configuration
     *       bundle.</li>
     *   <li>Record the paths and log-file settings in the
     *       {@link ModbusSettings} object and in {@link AppContext}.</li>
     *   <li>If a command-line path was given, validate it and store its
     *       directory as the working directory.</li>
     *   <li>Enqueue a {@link StartupTask} on the EDT to open the
     *       main window asynchronously.</li>
     * </ol>
     *
     * @param bundle   the configuration resource bundle
     * @param cmdPath  settings-file path from the command line, or an
     *                 empty string
     */
    public static void start(final ResourceBundle bundle,
                             final String cmdPath) {

        Launcher.configBundle = bundle;
        // no display: the main window can't open (Bootstrap reports it)
        if (GraphicsEnvironment.isHeadless())
            throw new HeadlessException();

        app = new AppContext(configBundle.getString("progname"),
                             configBundle.getString("progcode"),
                             configBundle.getString("guiresources"),
                             configBundle.getString("exresources"),
                             configBundle.getString("copyrightyr"));

        Launcher.errorMessages = AppContext.getBundle();
        Launcher.messages      = AppContext.getDefaultBundle();
        Launcher.settings      = AppContext.getProperties();

        AppContext.setVersion(
                configBundle.getString("versionno"));
        AppContext.setDocPath(configBundle.getString("docpath"));
        AppContext.setImagePath(configBundle.getString("imagepath"));
        AppContext.setSimsPath(configBundle.getString("simspath"));
        AppContext.setSimsFileSample(
                configBundle.getString("simsfilesample"));

        /* Default log-file and working-directory locations */
        AppContext.setDefaultPath(System.getProperty("user.home"));

        settings.setLogFileName(configBundle.getString("logfile"));
        AppContext.setLogFile(configBundle.getString("logfile"));
        settings.setLogPath(System.getProperty("user.home"));

        /*
         * An invalid command-line path is reported in the status bar
         * once the main window is open.
         */
        String path = cmdPath;
        StartupState.setPathRejected(false);
        StartupState.setFile(null);
        StartupState.setStatusMessage("");
        if (!path.equals("")) {
            File cmdFile = new File(path);
            StartupState.setFile(cmdFile);
            try {
                checkCommandPath(cmdFile);
            } catch (TypeException te) {
                String message = te.getMessage();
                StartupState.setPathRejected(true);
                StartupState.setStatusMessage(message);
            }
        }

        boolean pathRejected = StartupState.isPathRejected();
        String statusMessage = StartupState.getStatusMessage();
        File xmlfile = StartupState.getFile();
        Launcher.settings.setLogPath(
                AppContext.getDefaultPath());

        /* Pre-load commands run on the Event Dispatch Thread */
        SwingUtilities.invokeLater(new StartupTask(cmdPath, pathRejected,
                                                   xmlfile, statusMessage));
    }

    /**
     * Validates the settings-file path supplied on the command line and
     * stores the directory in {@link AppContext} so that
     * subsequent file-dialog invocations default to that folder.
     *
     * @param file  the file object constructed from the command-line string
     * @throws TypeException if the path cannot be canonicalised,
     *                          does not exist, or is neither a file
     *                          nor a directory
     */
    private static void checkCommandPath(File file)
    throws TypeException {
        String cpath = null;
        try {
            cpath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new TypeException(
                    errorMessages.getString("errorcmdpath1") + "[ " + file + " ]");
        }

        if (!file.exists()) {
            throw new TypeException(
                    errorMessages.getString("errorcmdpath3") + "[ " + file + " ]");
        }

        if (file.isDirectory()) {
            /*
             * A directory name was supplied; use it directly as the
             * default directory for file dialogs.
             */
            AppContext.setDefaultPath(cpath);
        } else if (file.isFile()) {
            /*
             * A file name was supplied; use its parent directory as
             * the default directory for file dialogs.
             */
            AppContext.setDefaultPath(new File(cpath).getParent());
        } else {
            throw new TypeException(
                    errorMessages.getString("errorcmdpath2") +
                    "[" + file + "]");
        }
    }
}
