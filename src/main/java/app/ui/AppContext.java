/*
 * Holds the application's shared objects and settings in static fields, which the UI reads through
 * static getters and setters. The constructor loads the resource bundles and records the name,
 * version and launch code. It also creates the store, slave and entry models, the settings object
 * and the event bus, and probes for serial ports. It must run before any getter that returns those
 * objects, because they are null until then. Most other fields stay null until their setter is
 * called. Two weakly keyed caches map names to Condition nodes for slaves and for examples.
 */
package app.ui;

import java.beans.EventHandler;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import org.xml.sax.XMLReader;

import uk.co.norrotec.io.SerialConnection;
import app.comms.TraceOutput;
import uk.co.norrotec.modbus.TraceLog;
import app.model.Condition;
import app.model.EnvironmentList;
import app.model.SlaveList;
import app.model.RunState;
import app.model.ModbusSettings;
import app.model.SlaveData;
import app.util.ValueParser;

/**
 * <code>AppContext</code> is the application's top-level class containing
 * references to various singleton objects which are used application-wide.
 */
public class AppContext {

    private static ResourceBundle bundle;
    private static ResourceBundle defaultBundle;
    private static EnvironmentList store;
    private static SlaveData slaveModel;
    private static SlaveList masterModel;
    /**
     * The run state, returned by getRunState.
     */
    private static RunState runState;
    private static ModbusSettings properties;
    private static MainMenu mainWindow;
    private static FrontEnd frontEnd;
    private static XMLReader xmlReader;
    private static String savePath;
    private static String openPath;
    private static String simulationName;
    private static String slavePath;
    private static String masterPath;
    private static String displayName;
    /**
     * Starts as an empty string rather than null, until setDefaultPath is called.
     */
    private static String defaultPath = "";
    /**
     * Set only by the constructor, from SerialConnection.isAvailable.
     */
    private static boolean serialAvailable;
    /**
     * Starts as an empty array, so getPortNames still has a value when serial support is absent.
     */
    private static String[] portNames = new String[0];

    private static String launchArgs;
    private static String appName;
    private static String appVersion;
    private static boolean multiSim;
    private static StatusBar statusBar;
    private static String statusText;
    private static EventHandler eventHandler;
    private static String version;
    private static String imagePath;
    private static String simsPath;
    private static String simsFileSample;
    private static String docPath;
    private static String dtdPath;
    private static String logFile;
    private static HelpViewer helpViewer;
    private static TraceOutput traceController;
    /**
     * Returned by getTraceLogger and changed only through setTraceLogger.
     */
    private static TraceLogger traceLogger;
    /**
     * The only instance field: the settings editor belongs to each AppContext object, while
     * everything else is shared statically.
     */
    private SettingsEditor settingsEditor;

    private static ValueParser errorLog;

    private static TraceLog traceLog;

    /*
     * maps of slave and slave example nodes
     */
    private  static WeakHashMap slaveCache = new WeakHashMap();
    private  static WeakHashMap exampleCache = new WeakHashMap();

    /**
     * @param name            application name.
     * @param version         application version.
     * @param defaultResource base name of the default resource bundle.
     * @param appResource     base name of the application resource bundle.
     * @param launchCode      launch code of the application.
     */
    public AppContext(String name, String version,
            String defaultResource, String appResource, String launchCode) {

      // load the user's native-language resources
      try {
          // A missing application bundle leaves bundle null, so getBundle can return null.
          bundle = ResourceBundle.getBundle(appResource);
      }
      catch (MissingResourceException e1) {
          // a missing bundle is ignored
      }

      // load the default resources
      try {
          // The default bundle is handled the same way. Panels call getString on it directly, so
          // they depend on it loading.
          defaultBundle = ResourceBundle.getBundle(defaultResource);
      }
      catch (MissingResourceException e1) {}

      launchArgs = launchCode;
      appName = name;
      appVersion = version;

      // Multi-slave mode is turned on only by this exact application name; any other name leaves
      // multiSim false.
      if (appName.equals("BrariTra")) {
          multiSim = true;
      }

      // Every construction creates fresh models and replaces any earlier static values. SlaveData
      // and SlaveList receive this context.
      store = new EnvironmentList();
      slaveModel = new SlaveData(this);
      masterModel = new SlaveList(this);
      properties = new ModbusSettings();
      runState = new RunState();

      // The assignment inside the condition records availability. The serial port defaults to the
      // first port name, or to an empty string when there are no ports. When serial is
      // unavailable, serport is not set here at all.
      if (serialAvailable = SerialConnection.isAvailable()) {
          if ( (portNames = SerialConnection.getPortNames()).length > 0) {
              properties.setProperty("serport", portNames[0]);
          }
          else {
              properties.setProperty("serport", "");
          }
      }

      errorLog = new ValueParser();
    }

    public static boolean isSerialAvailable() {
        return serialAvailable;
    }

    public static String[] getPortNames() {
        return portNames;
    }

    public static ResourceBundle getBundle() {
        return bundle;
    }

    public static ResourceBundle getDefaultBundle() {
        return defaultBundle;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getLaunchArgs() {
        return launchArgs;
    }

    public static EnvironmentList getStore() {
        return store;
    }

    public static SlaveData getSlaveModel() {
        return slaveModel;
    }

    public static RunState getRunState() {
        return runState;
    }

    public static SlaveList getMasterModel() {
        return masterModel;
    }

    public static void setXmlReader(XMLReader xmlReader) {
        AppContext.xmlReader = xmlReader;
    }

    public static ModbusSettings getProperties() {
        return properties;
    }

    public static XMLReader getXmlReader() {
        return xmlReader;
    }

    public static void setSavePath(String savePath) {
        AppContext.savePath = savePath;
    }

    public static String getSavePath() {
        return savePath;
    }

    public static void setOpenPath(String openPath) {
        AppContext.openPath = openPath;
    }

    public static String getOpenPath() {
        return openPath;
    }

    public static void setSimulationName(String simulationName) {
        AppContext.simulationName = simulationName;
    }

    public static String getSimulationName() {

        return simulationName;
    }

    public static void setSlavePath(String slavePath) {
        AppContext.slavePath = slavePath;
    }

    public static String getSlavePath() {
        return slavePath;
    }

    public static void setMasterPath(String masterPath) {
        AppContext.masterPath = masterPath;
    }

    public static String getMasterPath() {
        return masterPath;
    }

    public static String getDefaultPath() {
        return defaultPath;
    }

    public static void setDefaultPath(String dPath) {
        defaultPath = dPath;
    }

    public static void setDisplayName(String value) {
        displayName = value;
    }

    public static String getDisplayName() {
        return displayName;
    }

    public static TraceLogger getTraceLogger() {
        return traceLogger;
    }

    public static void setTraceLogger(TraceLogger logger) {
        traceLogger = logger;
    }

    public static TraceLog getTraceLog() {
        return traceLog;
    }

    public static void setTraceLog(TraceLog traceLog) {
        AppContext.traceLog = traceLog;
    }

    /**
     * Copies p into the existing properties object instead of replacing it, so the same object,
     * and any listeners registered on it, stays in use.
     */
    public static void applyProperties(ModbusSettings p) {
        // The assert flags an uninitialised context when assertions are enabled. With assertions
        // off, the null check turns the call into a no-op.
        assert properties != null;
        if (properties != null) {
            p.copyTo(properties);
        }
    }

    public static EventHandler getEventHandler() {
        return eventHandler;
    }

    public static void setEventHandler(EventHandler eventHandler) {
        AppContext.eventHandler = eventHandler;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        AppContext.version = version;
    }

    public static String getImagePath() {
        return imagePath;
    }

    public static void setImagePath(String imagePath) {
        AppContext.imagePath = imagePath;
    }

    public static String getSimsPath() {
        return simsPath;
    }

    public static void setSimsPath(String simsPath) {
        AppContext.simsPath = simsPath;
    }

    public static String getSimsFileSample() {
        return simsFileSample;
    }

    public static void setSimsFileSample(String simsFileSample) {
        AppContext.simsFileSample = simsFileSample;
    }

    public static String getDocPath() {
        return docPath;
    }

    public static void setDocPath(String docPath) {
        AppContext.docPath = docPath;
    }

    public static String getDtdPath() {
        return dtdPath;
    }

    public static void setDtdPath(String dtdPath) {
        AppContext.dtdPath = dtdPath;
    }

    public static String getLogFile() {
        return logFile;
    }

    public static void setLogFile(String logFile) {
        AppContext.logFile = logFile;
    }

    public static HelpViewer getHelpViewer() {
        return helpViewer;
    }

    public static void setHelpViewer(HelpViewer helpViewer) {
        AppContext.helpViewer = helpViewer;
    }

    public static TraceOutput getTraceController() {
        return traceController;
    }

    public static void setTraceController(TraceOutput traceController) {
        AppContext.traceController = traceController;
    }

    /**
     * Unlike the rest, these are instance methods, so callers need the AppContext object.
     */
    final void setSettingsEditor(SettingsEditor settingsEditor) {
        this.settingsEditor = settingsEditor;
    }

    final SettingsEditor getSettingsEditor() {
        return settingsEditor;
    }

    public static StatusBar getStatusBar() {
        return statusBar;
    }

    public static void setStatusBar(StatusBar statusBar) {
        AppContext.statusBar = statusBar;
    }

    public static void setStatusText(String value) {
        statusText = value;
    }

    public static String getStatusText() {
        return statusText;
    }

    public static boolean isMultiSim() {
        return multiSim;
    }

    public static MainMenu getMainWindow() {
        return mainWindow;
    }

    public static void setMainWindow(MainMenu mainMenu) {
        mainWindow = mainMenu;
    }

    public static FrontEnd getFrontEnd() {
        return frontEnd;
    }

    public static void setFrontEnd(FrontEnd frontEnd) {
        AppContext.frontEnd = frontEnd;
    }

    /**
     * Returns null when the key is absent or its entry has been dropped by the weak map.
     */
    public static Condition getCachedSlave(String key) {
        Condition cachedNode = (Condition) slaveCache.get(key);
        return cachedNode;
    }

    public static void putCachedSlave(String key, Condition slaveNode) {
        slaveCache.put(key, slaveNode);
    }
    /**
     *
     * @param slaveName String -name of slave node
     * @return String - slaveKey: value of hashmap key
     */
    public static String findSlaveKey(String slaveName) {
        // An empty name returns an empty string without searching.
        if (slaveName.equals("")) return "";
        // Scans all entries linearly and returns the stored key equal to slaveName, so on a hit
        // the result equals the input. For example, with "pump" cached, findSlaveKey("pump")
        // returns "pump".
        Set slaveCacheSet = slaveCache.entrySet();
        for (Iterator it = slaveCacheSet.iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            String slaveKey;
            if ( (slaveKey = (String) me.getKey()).equals(slaveName)) {
                return slaveKey;
            }
        }
        // When nothing matches, the assertion fails if assertions are enabled; otherwise an empty
        // string is returned.
        assert false;
        return "";
    }
    public static Condition getCachedExample(String key){
        Condition cachedNode = (Condition) exampleCache.get(key);
        return cachedNode;
    }
    public static void putCachedExample(String key, Condition nde){
        exampleCache.put(key, nde);
    }
    /**
     * Same lookup as findSlaveKey, over the example cache.
     */
    public static String findExampleKey(String exampleName) {
        if (exampleName.equals("")) return "";
        Set exampleCacheSet = exampleCache.entrySet();
        for (Iterator it = exampleCacheSet.iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            String exampleKey;
            if ( (exampleKey = (String) me.getKey()).equals(exampleName)) {
                return exampleKey;
            }
        }
        assert false;
        return "";
    }

}
