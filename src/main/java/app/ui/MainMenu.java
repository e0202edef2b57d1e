/*
 * Builds the application's menu bar and carries out the file work its items trigger: loading XML
 * settings, bundled example simulations, and CSV import and export of one slave's registers. The
 * constructor creates the menus and hands `this` to small action objects, which call back into
 * chooseFile, loadSettings, openSimulation, importCsvFile and exportCsvFile. Each load first
 * writes the current settings to a temp file with saveSettingsTo. If loading fails,
 * restoreSettings calls resetAll and then parses that snapshot again. parseSettings feeds a SAX
 * reader into ConfigXmlHandler, checks slave and register ordering, merges the slaves and applies
 * each slave's register map through applySlaveConfig. Listeners registered at the end of the
 * constructor tie item state to the models, and refreshLater re-fires selection events on the
 * event dispatch thread.
 */
package app.ui;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import app.error.LookupException;
import app.error.NumericParser;
import app.error.OutOfRangeException;
import app.error.RangeException;
import app.error.TypeException;
import app.error.WrappedException;
import app.model.Condition;
import app.model.SlaveList;
import app.model.EnvironmentList;
import app.model.RunState;
import app.model.ModbusSettings;
import app.model.Register;
import app.model.SlaveData;
import app.model.SlaveRegisters;
import app.tasks.RunPropertyChangeListener;
import app.tasks.TraceButtonListener;
import app.tasks.ItemCountButtonListener;
import app.util.ValueParser;
import config.ConfigWriter;
import config.ConfigXmlHandler;
import registers.SlaveDataRegisters;
import state.StatementParser;
import uk.co.norrotec.modbus.ModbusError;
import uk.co.norrotec.modbus.RegisterMap;
import uk.co.norrotec.modbus.WordOrder;

// Menu bar for the application
//

@SuppressWarnings("serial")
public class  MainMenu extends JMenuBar
implements RunStateTarget {

  /**
   * The shared master model from AppContext; other methods use it for count checks, change events
   * and selecting a slave after a configuration error.
   */
  private SlaveList    masterList;

  private JMenuItem     openItem;
  private JMenuItem     importCsvItem;
  private JMenuItem     exportCsvItem;
  private JMenuItem     simsOpenItem;

  /**
   * Maps each localized example label to its bundled XML file name; loadSetsFileNames fills it,
   * capped at the same 20 entries that loader accepts.
   */
  HashMap               setsNames            = new HashMap(20);
  /**
   * The localized example labels returned by loadSetsFileNames, in the order the jar lists its
   * entries.
   */
  Object[]              setsFiles;

  private JCheckBoxMenuItem enableTraceItem;
  private JCheckBoxMenuItem runSlavesItem;
  private JCheckBoxMenuItem serveMastersItem;
  private JMenuItem     setsEditItem;         // shows a dialog

  private JMenuItem     viewTraceItem;

  StatusBar             statusLog;
  AboutDialog           aboutDialog;

  /**
   * Four separate choosers, so each keeps its own directory and selection; chooseFile copies the
   * result between the open/save pair and the import/export pair.
   */
  JFileChooser          expFileChooser;
  JFileChooser          imFileChooser;
  JFileChooser          opFileChooser;
  JFileChooser          svFileChooser;

  /**
   * Empty until the first chooseFile call. While it is empty, the directory from the next dialog
   * is copied to all four choosers.
   */
  String                lastDirName         = "";

  ModbusSettings      settings;
  final JFrame          frame;
  final FrontEnd        host;
  AppContext   context;
  ResourceBundle errorMessages;
  ResourceBundle    guiLabels;

  /**
   * The value loadSettings writes back to the "setspath" property when a load fails.
   */
  String                setsPath;

  // extracts settings file names from the application jar
  private Object[] loadSetsFileNames() {
    // Precondition: the sample resource must be found by the system class loader inside a jar. A
    // null URL, or a URL without '!', makes the path extraction below throw.
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    String rsrcPref = AppContext.getSimsPath();

    // A jar URL has a file part such as "file:/opt/app/app.jar!/sims/demo.xml". Cutting from the
    // first '/' up to '!' leaves "/opt/app/app.jar".
    URL url = cl.getResource(AppContext.getSimsPath() +
                             AppContext.getSimsFileSample());

    // path of the jar file, up to the "!" separator
    String path = url.getFile().substring(url.getFile().indexOf('/'),
                                          url.getFile().indexOf('!'));
    // Stays empty only if decoding throws. UTF-8 is a charset every Java platform must support, so
    // the catch below is not reached in practice.
    String realPath = "";

    try {
      // Turns percent escapes such as "%20" back into characters, so ZipFile receives a real file
      // system path.
      realPath = URLDecoder.decode(path, "UTF-8");
    }
    catch(UnsupportedEncodingException uee) {
    }

    try {
      ZipFile setsFile = new ZipFile(realPath);
      Enumeration list = setsFile.entries(); // list of resources
      // Holds at most 20 names; the loop stops as soon as the array is full.
      Object[] iZipEntries = new Object[20];
      Object[] filteredList = null;
      int subSetsCount = 0;
      int entryCount = 0;

      // collect the xml resources under the settings prefix
      while (list.hasMoreElements() & subSetsCount < 20) {
        ZipEntry entry = (ZipEntry) list.nextElement();
        String resPath = entry.getName(); // returns a path with embedded "/"

        // Keeps only XML entries under the examples prefix, and stores just the part after the
        // last '/', so "sims/demo.xml" becomes "demo.xml".
        if (resPath.startsWith(rsrcPref) && resPath.endsWith(".xml")) {
          iZipEntries[subSetsCount] =
            resPath.substring(resPath.lastIndexOf('/') + 1);
          subSetsCount++;
        }
        // Counts every entry, matching or not, so an empty archive can be told apart from one
        // without examples.
        entryCount++;
      }
      setsFile.close();

      // No entries or no matches is an error. Exactly 20 matches is also rejected, because the
      // loop may have stopped with further matching entries still unread.
      if (entryCount == 0 || subSetsCount == 0) {
        throw new IllegalStateException("No settings in zip file");
      }
      else if (subSetsCount == 20) {
        throw new IllegalStateException("May be too many settings files in zip file");
      }

      filteredList = new Object[subSetsCount];
      // map each file name (without extension) to its menu label
      for (int i = 0; i < subSetsCount && i < iZipEntries.length; i++) {
        // Strips the extension, for example "demo.xml" to "demo", and uses the result as a
        // resource-bundle key. A missing key makes getString throw MissingResourceException.
        int extnC = ((String) iZipEntries[i]).lastIndexOf('.');
        String entryName = ((String) iZipEntries[i]).substring(0, extnC);
        String mappedName = guiLabels.getString(entryName);

        // If two files map to the same label, the later file wins in setsNames, but both labels
        // stay in the returned array.
        setsNames.put(mappedName, iZipEntries[i]);
        filteredList[i] = mappedName;
      }

      return filteredList;
    }
    catch (ZipException ze) {
      throw new IllegalStateException(ze);
    }
    catch (IOException ie) {
      throw new IllegalStateException(ie);
    }
  }


  /**
   * The frame must also be a FrontEnd, or the cast below throws ClassCastException. guiLabels must
   * be assigned before loadSetsFileNames runs, because that method reads it.
   */
  MainMenu(JFrame mf, AppContext context) {
    new SimpleDateFormat("HH:mm:ss.SSS");

    this.frame = mf;

    host = (FrontEnd)mf;

    masterList = AppContext.getMasterModel();
    this.context = context;
    errorMessages = AppContext.getBundle();
    guiLabels = AppContext.getDefaultBundle();

    // The status bar through which every error, warning and info message in this class is shown.
    statusLog = host.getStatusBar();

    settings = AppContext.getProperties();

    JMenu  fileMenu  = GuiFactory.createMenu(guiLabels.getString("filemenu"), KeyEvent.VK_F);
    JMenu setsMenu = GuiFactory.createMenu(guiLabels.getString("setsmenu"), KeyEvent.VK_S);
    JMenu  viewMenu  = GuiFactory.createMenu(guiLabels.getString("viewmenu"), KeyEvent.VK_V);
    JMenu  helpMenu  = GuiFactory.createMenu(guiLabels.getString("helpmenu"), KeyEvent.VK_H);

    JMenuItem          saveItem;
    JMenuItem          exitItem;

    String opTitle;
    String svTitle;
    String imTitle;
    String expTitle;
    String sisTitle;

    final JMenu  fMenu     = fileMenu;
    final JMenu    sMenu = setsMenu;
    final JMenu    vMenu     = viewMenu;
    final JMenu    hMenu     = helpMenu;

    final JMenu    setsMenuRef  = sMenu;

    // Runs during construction, so a missing or malformed jar makes menu bar creation fail with
    // IllegalStateException.
    setsFiles = loadSetsFileNames();

    // The modifier value 2 is the Ctrl mask, so this item answers Ctrl+O; the other accelerators
    // below use the same value.
    openItem = GuiFactory.createMenuItem(guiLabels.getString("fileopen_mi"),
      guiLabels.getString("fileopen_tp"), -1,
      KeyStroke.getKeyStroke(KeyEvent.VK_O, 2),
      new EventListener[] {new OpenFileAction(this)});

    saveItem          = new JMenuItem(guiLabels.getString("filesave_mi"));
    saveItem.setToolTipText(guiLabels.getString("filesave_tp"));

    importCsvItem     = new JMenuItem(guiLabels.getString("fileimportcsv_mi"));
    importCsvItem.setToolTipText(guiLabels.getString("fileimportcsv_tp"));
    // Starts disabled. setEditingEnabled turns it on only when the master list has entries, and it
    // is also passed to an ItemCountButtonListener below.
    importCsvItem.setEnabled(false);

    exportCsvItem     = new JMenuItem(guiLabels.getString("fileexportcsv_mi"));
    exportCsvItem.setToolTipText(guiLabels.getString("fileexportcsv_tp"));
    // Starts disabled; it is passed to an ItemCountButtonListener below, which receives slave list
    // changes.
    exportCsvItem.setEnabled(false);

    simsOpenItem = new JMenuItem(guiLabels.getString("simsopen_mi"));
    simsOpenItem.setToolTipText(guiLabels.getString("simsopen_tp"));

    exitItem          = new JMenuItem(guiLabels.getString("fileexit_mi"));
    exitItem.setToolTipText(guiLabels.getString("fileexit_tp"));

    exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, 2));
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 2));

    // Dialog titles take the form "<app name>: <item label>".
    opTitle = AppContext.getAppName() + ": " + guiLabels.getString("fileopen_mi");
    svTitle = AppContext.getAppName() + ": " + guiLabels.getString("filesave_mi");
    imTitle = AppContext.getAppName() + ": " + guiLabels.getString("fileimportcsv_mi");
    expTitle = AppContext.getAppName() + ": " + guiLabels.getString("fileexportcsv_mi");
    sisTitle = AppContext.getAppName() + ": " + guiLabels.getString("simsopen_mi");

    opFileChooser = new JFileChooser();
    svFileChooser = new JFileChooser();
    imFileChooser = new JFileChooser();
    expFileChooser = new JFileChooser();

    // Sets each chooser's title and start directory before any dialog is shown.
    configureChooser(opTitle, opFileChooser);
    configureChooser(svTitle, svFileChooser);
    configureChooser(imTitle, imFileChooser);
    configureChooser(expTitle, expFileChooser);

    // The examples item receives only a title and does not use any of the four choosers.
    simsOpenItem.addActionListener(new OpenExampleAction(this, sisTitle));

    saveItem.addActionListener(new SaveFileAction(this));
    importCsvItem.addActionListener(new ImportCsvAction(this));
    exportCsvItem.addActionListener(new ExportCsvAction(this));
    exitItem.addActionListener(new ExitAction(this));

    fMenu.add(openItem);
    fMenu.add(saveItem);
    fMenu.add(importCsvItem);
    fMenu.add(exportCsvItem);
    fMenu.add(simsOpenItem);
    fMenu.add(exitItem);

    enableTraceItem    = new JCheckBoxMenuItem();
    // Starts from the stored trace setting; the TraceButtonListeners registered below receive
    // later changes to the trace-related properties.
    enableTraceItem.setSelected(settings.isEnableTrace());

    runSlavesItem = new JCheckBoxMenuItem();
    // The component names let these two checkboxes be identified by name, for example by listeners
    // that receive them.
    runSlavesItem.setName("runslaves");

    serveMastersItem = new JCheckBoxMenuItem();
    serveMastersItem.setName("servemasters");

    // A single settings editor is created, registered with the context and reused by
    // RestoreWindowAction each time the item is chosen.
    final SettingsEditor ownedFrame = new SettingsEditor(this.frame, context);
    context.setSettingsEditor(ownedFrame);

    setsEditItem       = GuiFactory.createMenuItem(guiLabels.getString("setsedit_mi"),
       guiLabels.getString("editpref_tp"), -1,
         KeyStroke.getKeyStroke(KeyEvent.VK_W, 2),
         new EventListener[] {new RestoreWindowAction(this, ownedFrame)});

    setsMenuRef.add(enableTraceItem);

    setsMenuRef.add(runSlavesItem);

    setsMenuRef.add(serveMastersItem);

    setsMenuRef.add(setsEditItem);

    viewTraceItem      = new JMenuItem(guiLabels.getString("viewtrace_mi"));
    viewTraceItem.setToolTipText(guiLabels.getString("viewtrace_tp"));
    viewTraceItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, 2));
    viewTraceItem.addActionListener(new ShowLogWindowListener(this));
    vMenu.add(viewTraceItem);

    final JMenuItem      helpFAQItem      = new JMenuItem(guiLabels.getString("helpfaq_mi"));
    final JMenuItem      helpManualItem
      = new JMenuItem(guiLabels.getString("helpman_mi"));
    final JMenuItem      simsHelpItem  = new JMenuItem(guiLabels.getString("helpsim_mi"));
    final JMenuItem      aboutItem      = new JMenuItem(guiLabels.getString("helpabout_mi"));
    final JMenuItem  importRegItem    = new JMenuItem(guiLabels.getString("helpreg_mi"));

    final ManualHelpAction useAction
      = new ManualHelpAction(guiLabels.getString("helpman_mi"), 
                                      host, context);

    // Binds F1 on the host's root pane to the manual help action under the key "HELP_ACTION_KEY",
    // so help opens without going through the menu.
    GuiFactory.bindCloseKey(host.getRootPane(),
                          host, KeyEvent.VK_F1,
                        helpManualItem,
                          "HELP_ACTION_KEY",
                          useAction);

    aboutDialog = new AboutDialog(this.frame, context);

    // Checked once, at construction; later changes to the run-slaves mode do not change this item
    // here.
    if (FrontEnd.isRunSlaves()) {
      importRegItem.setEnabled(false);
    }
    importRegItem.addActionListener(new SelectItemListener(this, importRegItem));

    helpManualItem.addActionListener( new ProductHelpAction(this));

    helpFAQItem.addActionListener(new TroubleshootHelpAction(this) );

    simsHelpItem.addActionListener( new ExamplesHelpAction(this));

    aboutItem.addActionListener(new ShowAboutListener(this));

    hMenu.add(helpManualItem);
    hMenu.add(helpFAQItem);
    hMenu.add(simsHelpItem);
    hMenu.add(importRegItem);
    hMenu.add(aboutItem);

    // add the menus to the bar
    add(fileMenu);
    add(setsMenu);
    add(viewMenu);
    add(helpMenu);

    // link changed states in the model to the menu items
    AppContext.getProperties().addChangeListener("trace",
           new TraceButtonListener(enableTraceItem, this.context));

    AppContext.getProperties().addChangeListener("logtofile",
          new TraceButtonListener(enableTraceItem, this.context));

    AppContext.getProperties().addChangeListener("logtowin",
          new TraceButtonListener(enableTraceItem, this.context));

    // The int argument passed to each ItemCountButtonListener differs by item (0, 1 or 2).
    // runSlavesItem is registered with both SlaveList and EnvironmentList, so a change in either
    // list reaches it.
    SlaveList.addChangeListener(
      new ItemCountButtonListener(serveMastersItem,0,
                    AppContext.getMasterModel(), this.context));

    SlaveList.addChangeListener(
      new ItemCountButtonListener(runSlavesItem,1,
                    AppContext.getMasterModel(), this.context));

    EnvironmentList.addChangeListener(
      new ItemCountButtonListener(runSlavesItem,1,
                    AppContext.getMasterModel(), this.context));

    SlaveList.addChangeListener(
      new ItemCountButtonListener(importCsvItem,2,
                    AppContext.getMasterModel(), this.context));

    SlaveList.addChangeListener(
      new ItemCountButtonListener(exportCsvItem,2,
                    AppContext.getMasterModel(), this.context));

    SlaveList.addChangeListener(
      new ItemCountButtonListener(enableTraceItem,2,
                    AppContext.getMasterModel(), this.context));

    SlaveList entryStore = AppContext.getMasterModel();

    // The same kind of listener is registered twice, once for property changes and once for
    // run-state changes, so menu state follows both sources.
    AppContext.getProperties().addChangeListener(new
      RunPropertyChangeListener(host, this, entryStore, this.context));

    // let buttons listen to data changes to enable/disable
    RunState.subscribe(new RunPropertyChangeListener(host, this, entryStore, this.context) );
  }

  @Override
  public String toString() {
    return "AMenuBar";
  }


  /**
   * Disabling always disables import. Enabling turns import on only when the master list has
   * entries, so an empty list keeps it off. Save and export are not touched.
   */
  @Override
  public final void setEditingEnabled(boolean b) {
    openItem.setEnabled(b);
    simsOpenItem.setEnabled(b);
    if (!b || masterList.getCount() > 0) {
      importCsvItem.setEnabled(b);
    }
  }


  /**
   * Ignores both arguments and returns without changing any item.
   */
  @Override
  public final void setItemChecked(String s, boolean b) {
    return;
  }


  /**
   * Ignores both arguments and returns without changing any item.
   */
  @Override
  public final void setItemEnabled(String s, boolean b) {
    return;
  }


  // sets the title and start directory of a file chooser
  private void configureChooser(String title, JFileChooser fileChooser) {
    File defaultDir;

    fileChooser.setDialogTitle(title);

    // A non-empty application default path overrides the chooser's own starting directory, which
    // for a new JFileChooser is the user's default directory.
    if (! AppContext.getDefaultPath().equals("")) {
      defaultDir = new File(AppContext.getDefaultPath());
    }
    else {
      defaultDir  = fileChooser.getCurrentDirectory();
    }
    fileChooser.setCurrentDirectory(defaultDir);
    fileChooser.setMultiSelectionEnabled(false);
  }


  /**
   * refresh fires model change events that Swing components listen to. Off the event dispatch
   * thread the work is queued as a RefreshMenuTask; on it, refresh runs at once.
   */
  final void refreshLater() {
    if (!EventQueue.isDispatchThread()) {
      SwingUtilities.invokeLater(new RefreshMenuTask(this));
    }
    else {
      refresh();
    }
  }


  /**
   * Updates the two model groups independently: slave selections, then environment selections.
   */
  final void refresh() {
    // the slave lists stay as they are while the simulation runs or masters are served
    if (SlaveList.count() != 0 && !AppContext.getRunState().isSlavesBusy() && !AppContext.getRunState().isMastersBusy()) {
      // set master combo
      String selectedName = SlaveList.getSelectedName();
      // and slave combo

      String selectedId = SlaveData.getSelected();

      // These assertions are checked only when the JVM runs with -ea. A selected register id is
      // required only when the current slave has registers.
      assert(!(selectedName == null || selectedName.equals("")));
      if (SlaveData.getRegisterCount() != 0) {
        assert(!(selectedId == null || selectedId == ""));
      }
      // The full reload event comes first, so listeners hold the reloaded items when the selection
      // event for the master list and then the slave model arrives.
      masterList.fireChange("loadallitems", null,
              SlaveList.getSettings());
      masterList.fireChange("selectedlistitem", null, selectedName);

      AppContext.getSlaveModel().fireChange(
        "selectedlistitem", null, selectedId);
    }

    // The environment store is refreshed whenever it has entries, whatever the run state.
    if (AppContext.getStore().getCount() != 0) {
      String selectedName = EnvironmentList.getSelectedNameValue();

      assert(!(selectedName == null || selectedName == ""));

      AppContext.getStore().fireChange("selectedlistitem", null, selectedName);
    }
  }


  // loads settings from a stream, restoring the previous settings on failure

  public final int loadSettings(InputStream sStream) {
    // keep a copy of the existing settings
    File oldSettings = null;

    // Returns 0 on success and -1 on failure; a null temp file means the error has already been
    // shown.
    oldSettings = createTempSettingsFile(errorMessages.getString("openabort"));

    if (oldSettings == null) {
      return -1;
    }
    try {
      try {
        // The snapshot must be written before parsing, because parseSettings applies properties
        // and merges slaves part-way through. A failure later in the parse can leave partly
        // applied state that only the snapshot can undo.
        saveSettingsTo(oldSettings);
      }
      catch (RangeException rangeE) {
        statusLog.showError(errorMessages.getString("openabort") +
                            errorMessages.getString("saveerr[") +
                            rangeE.getMessage() + "]");
        return -1;
      }
      // on failure, the previous settings are restored
      try {
        parseSettings(sStream);
      }
      catch (WrappedException wrappE) {

        String errText;

        Throwable e = wrappE.getCause();

        // Parse errors get the document line appended, e.g. "<message><lineno label>12] ".
        if (e instanceof SAXParseException) {
          SAXParseException spEx = (SAXParseException)e;
          errText = spEx.getMessage() + errorMessages.getString("lineno") +
                    spEx.getLineNumber() + "] ";
        }
        else {
          errText = e.getMessage();
        }
        // Puts the stored settings path back, since the failed file must not be recorded as the
        // current one.
        settings.setProperty("setspath", setsPath);

        // restore GUI from prev settings
        restoreSettings(oldSettings);

        statusLog.showError(errorMessages.getString("restoresets") + "[" +
            errText + "]");
        return -1;
      }
      catch (RangeException rangeE) {
        settings.setProperty("setspath", setsPath);

        // restore GUI from prev settings
        restoreSettings(oldSettings);

        String message = rangeE.getMessage();
        // An empty message suppresses the error display; the settings are still restored and -1 is
        // returned.
        if (!"".equals(message)) {
          statusLog.showError(errorMessages.getString("restoresets") + "[" +
            message + "]");
        }
        return -1;
      }
      // Only a successful load reaches this point: the views are refreshed and old error text is
      // removed from the status bar.
      refreshLater();
      statusLog.clear();
    }
    finally { // ensure cleanup
      // Runs on every exit, including the early returns above and an IllegalStateException from
      // parseSettings, which is not caught here. The snapshot file therefore never outlives the
      // call.
      if (oldSettings != null) {
        oldSettings.delete();
      }
    }
    return 0;
  }


  // return handle to temp file
  private File createTempSettingsFile(String errmsg) {
    File oldSettings;

    try {
      // Creates the file in the default temp directory. The suffix has no dot, so the name ends in
      // "tmp" rather than ".tmp".
      oldSettings = File.createTempFile("oldsettings_modsim", "tmp");
    }
    catch (IOException iOe) {
      // The message combines the caller's prefix, the bundle's create-error text and the I/O
      // message in brackets.
      String errText = errmsg + errorMessages.getString("createerr[")
        + iOe.getMessage() + "]";
      statusLog.showError(errText);
      return null;
    }
    return oldSettings;
  }


  /**
   * Empties the master list and the environments, then applies a fresh ModbusSettings as the
   * active properties. No refresh happens here, so callers must refresh after loading new data.
   */
  final void resetAll() {
    if (masterList.getCount() != 0) {
        masterList.clear();
        // do not refresh yet
    }
    if (AppContext.getStore().getCount() != 0) {
        EnvironmentList.clearEnvs();
    }
    ModbusSettings defaultSettings = new ModbusSettings();

    AppContext.applyProperties(defaultSettings);
  }


  // reparse a saved XML file copy of the current settings, used when the original
  // file fails to parse
  //
  private void restoreSettings(File oldSettings)
  {
    // Resets first, so the snapshot is loaded onto empty models rather than merged into a
    // half-loaded file.
    resetAll();
    try {
      try
      {
        parseSettings(new FileInputStream(oldSettings));
      }
      catch (FileNotFoundException fnfE)
      {
        // Wraps FileNotFoundException into a WrappedException with the original as cause, so one
        // handler below covers both a missing file and a parse failure.
        WrappedException wrappE = new WrappedException(fnfE.getMessage());

        wrappE.initCause(fnfE);
        throw wrappE;
      }
    }
    catch (WrappedException wrappE)
    {
      Throwable e = wrappE.getCause();
      String errText = e.getMessage();
      statusLog.showError(errorMessages.getString("restoreerr") +
        "[" + errText + "]");
      // On failure the method returns without refreshing; the models are left in whatever state
      // resetAll and the partial parse produced.
      return;
    }
    catch (RangeException rangeE)
    {
      String message = rangeE.getMessage();
      if (!"".equals(message))
      {
        statusLog.showError(errorMessages.getString("restoreerr") +
            "[" + message + "]");
      }
      return;
    }
    refreshLater();
  }

/* apply a quote to any string
 * so it can be contained in double quotes
 * and still be recognized as valid
 */

  private static String escapeQuotes(String s)
  {
    // Doubles every double quote, the CSV rule for a quote inside a quoted field: a"b becomes
    // a""b. A null argument throws NullPointerException.
    StringBuilder sb = new StringBuilder("");

    for (int i = 0; i < s.length(); i++)
    {
      if (s.charAt(i) == '"')
      {
        sb.append('"');
        sb.append(s.charAt(i));
      }
      else
      {
        sb.append(s.charAt(i));
      }
    }
    return sb.toString();
  }


  /**
   * Imports the registers of a CSV file into the current slave
   * and applies the slave configuration.
   */

  private void importCsv(File fdes) throws RangeException {
    // only create one slave defn
    SlaveRegisters slaveRegs = new SlaveRegisters();

    // The imported registers go into a single SlaveRegisters tagged with the currently selected
    // slave id. It is wrapped in a one-element list because mergeSlaves takes a list.
    slaveRegs.setSlaveId(SlaveList.getSelectedSlaveId());
    ArrayList slaveRegsList = new ArrayList();

    slaveRegsList.add(slaveRegs);

    try {
      // Opening failures, such as FileNotFoundException, reach the outer catch. Errors while
      // reading reach the inner catches, and the inner finally closes the reader.
      BufferedReader lineIn = new BufferedReader (new FileReader(fdes));

      try {
        ArrayList idColValues = new ArrayList();
        ArrayList colValueList = new ArrayList();
        String inLine;

        // A file with no first line at all is reported as missing headers.
        if ((inLine = lineIn.readLine()) == null) {
          throw (new RangeException(errorMessages.getString("csvheaders")));
        }
        inLine.trim();
        // if we are here we've got a header line and are ready to process data lines
        idColValues = parseHeaderRow(inLine.trim());

        int ln = 1; // allowing for 0-based and omitted header line
        boolean isNew = false;

        while ((inLine = readCsvRecord(lineIn)) != null) {
          // A blank record gives an empty list and is skipped, but ln still advances.
          if ((colValueList = parseRow(idColValues, inLine.trim(), ln)).size() != 0)
          {
            // Every non-blank record must have exactly as many fields as the header, because
            // fields are matched to columns by position.
            if (colValueList.size() != idColValues.size())
            {
              throw (new RangeException("In line [" + (ln + 1) + "]"
                    + errorMessages.getString("csvvalues")));
            }
            Register reg = buildRegister(idColValues, colValueList, ln);

            // Records that at least one register was added, which the check below needs.
            isNew = true;
            slaveRegs.addRegister(reg);

          }
          ln++;
        }
        // a valid file must have at least one row of data
        if (!isNew) {
          throw (new RangeException(
            errorMessages.getString("csvnoregs") ) );
        }
        // The registers are sorted and validated as a whole before any of them is merged into the
        // slave data.
        slaveRegs.sortRegisters();
        slaveRegs.validate();

        SlaveData.mergeSlaves(slaveRegsList);

        try {
          // Applies register maps and word order to every slave. A ModbusError is turned into a
          // RangeException, so callers deal with only one exception type.
          applySlaveConfig();
        }
        catch (ModbusError modE) {
          throw (new RangeException(modE.getMessage()));
        }
      }
      catch (IOException ioe) {
        // I/O and lookup errors while reading become RangeException with the original as cause.
        throw (new RangeException(ioe.getMessage(), ioe));
      }
      catch (LookupException le) {
        throw (new RangeException(le.getMessage(), le));
      }
      finally {
        lineIn.close();
      }
    }
    catch (IOException fnfE2) {
      throw (new RangeException(fnfE2.getMessage(), fnfE2));
    }
  }

  // reads one CSV record; a line end inside quotes does not end the record
  //
  // return null if nothing read in, else return a partial string

  private static String readCsvRecord(BufferedReader lineIn)
    throws IOException
  {
    // Reads one character at a time and counts double quotes. A newline ends the record only when
    // the count is even, that is outside a quoted field.
    StringBuilder sb = new StringBuilder();
    int count = 0;
    int c;

    while ((c = lineIn.read()) != -1)
    {
      sb.append((char)c);
      if (c == '"')
      {
        count++;
      }
      else if (c == '\n')
      {
        // For the input "a<newline>b",1<newline>, the first newline follows one quote (odd) and is
        // kept in the record; the second follows two quotes (even) and ends it.
        if (count % 2 == 0)
        {
          break;
        }
      }
    }
    // null is returned only at end of input with nothing read. A last record without a newline is
    // returned as is, and a returned record keeps its trailing newline or carriage return for the
    // caller's trim to remove.
    if (c == -1 && sb.length() == 0)
    {
      return null;
    }
    return sb.toString();
  }


  private ArrayList parseHeaderRow(String inputLine) throws RangeException
  {
    ArrayList headerList = new ArrayList();
    String token;

    // An empty header line is rejected before any splitting.
    if(inputLine.length() == 0)
    {
      throw (new RangeException(errorMessages.getString("csvheaders")));
    }
    headerList = splitCsvFields(inputLine, 0);
    // an "Address" column is required
    boolean hasAddress = false;
    boolean mustRange = false;
    int i;

    for (i = 0; i < headerList.size(); i++)
    {
      // Each header name is unquoted. Any name that comes out empty, such as "" or a blank between
      // commas, is rejected at once.
      token = unquoteField((String)headerList.get(i), 0); // strip quotes
      if (token.equals(""))
      {
        throw new RangeException(errorMessages.getString("csvnoheader"));
      }
      // The unquoted name replaces the raw field, so buildRegister compares plain column names
      // such as Address.
      headerList.set(i, token); // replace quoted string with token
      if (token.length() == 0)
      {
        mustRange = true;
        break;
      }
      else if (token.equals("Address"))
      {
        // The match is exact and case-sensitive: "address" does not count as the required Address
        // column.
        hasAddress = true;
      }
    }
    if (mustRange)
    {
      throw new RangeException(errorMessages.getString("csvnoheader")
          + ": [" + (i+1) + "]");
    }
    else if (!hasAddress)
    {
      throw new RangeException(errorMessages.getString("csvheaders"));
    }
    return headerList;
  }


  // returns a complete list of values from a single line
  private ArrayList parseRow(ArrayList headerList, String inputLine, int currentLine)
    throws RangeException
  {
    ArrayList colList = new ArrayList();

    // An empty record returns an empty list, which importCsv treats as a blank line to skip.
    if(inputLine.length() == 0)
    {
      return colList;
    }
    colList = splitCsvFields(inputLine, currentLine);

    for (int i = 0; i < colList.size(); i++)
    {
      String miniToken = unquoteField((String)colList.get(i),
                                      currentLine);
      // Only the Address column may not be empty. Other columns may be blank and are then left at
      // the register's defaults in buildRegister.
      if (miniToken.length() == 0 && i < headerList.size()
        && headerList.get(i).equals("Address"))
      {
        throw new RangeException("Line [" + (currentLine + 1) + "] "
            + errorMessages.getString("csvnoregaddr"));
      }
      colList.set(i, miniToken);
    }
    return colList;
  }


  // can handle fields that are unquoted, quoted alone, quoted as part of a string,
  // as per CSV a quote is doubled in this latter case

  // returns an element for each comma-terminated field
  private ArrayList splitCsvFields(String aLine, int currentLine)
    throws RangeException
  {
    // Walks the trimmed line field by field. After each field, buff is cut to start just past that
    // field's comma, and sPtr is reset to the start of the new buff.
    ArrayList aList = new ArrayList();
    String token = new String();
    String buff = aLine.trim();
    boolean missingQuote = false;
    int ePtr = -1;  // end of field in buffer
    int sPtr = 0;   // start of field in buffer

    while (0 < buff.length())
    {
      char ch;

      // skip leading white space
      while (Character.isWhitespace(ch = buff.charAt(sPtr)))
      {
        sPtr++;
      }
      // A field that starts with a comma is empty; ePtr is set to that comma so the next pass
      // begins just after it.
      if (ch == ',')
      {
        token = "";
        aList.add(token);
        ePtr = sPtr;
      }
      else if (ch != '"')
      {
        // An unquoted field runs to the next comma. When no comma is left, the rest of the line is
        // the last field and the list is returned at once.
        ePtr = buff.indexOf(",");
        if (ePtr == -1)
        {
          aList.add(buff.trim());
          return aList;
        }
        token = buff.substring(0, ePtr).trim();
        aList.add(token);
      }
      else if (ch == '"')
      {
        // A quoted field may contain commas, so successive commas are tried as its end. After each
        // failed try, the for loop's increment moves ePtr past that comma, so the next search
        // finds the following one.
        int nCommaSearch = 0;

        missingQuote = false;
        for (ePtr = 0; ePtr < buff.length(); ePtr++)
        {
          int i;

          if ((ePtr = findNthComma(buff, ePtr, nCommaSearch)) == -1)
          {
            // With no comma left, the whole remaining text must be the quoted field. If it does
            // not end in a closing quote, the line has an unclosed quote.
            token = buff.trim(); // whole line
            i = token.length() - 1;
            missingQuote = true;
          }
          else
          {
            nCommaSearch++;
            token = buff.substring(0, ePtr).trim(); // upto comma
            i = token.length() - 1;
          }
          // Quoted tokens are stored with their quotes; unquoteField removes them later.
          if (isClosingQuote(buff, token, i))
          {
            aList.add(token);
            break;
          }
          else if (missingQuote)
          {
            throw new RangeException("Line [" + (currentLine+ 1) + "] "
                + errorMessages.getString("csvnocloseq"));
          }
        }
      }
      // Ends the walk after the last field, or after a quoted field that used up the rest of the
      // line.
      if (ePtr == -1 || missingQuote)
      {
        break;
      }
      else if (ePtr+1 < buff.length())
      {
        buff = buff.substring(ePtr + 1);
        sPtr = 0;
      }
      else // explicitly test for case of single col w/trailing comma
      {
        if (aList.size() == 0)
        {
          throw new RangeException("Line [" + (currentLine + 1) + "] "
              + errorMessages.getString("csvnocloseq"));
        }
        else if (!(token.equals(aList.get(aList.size()-1))))
        {
          throw new RangeException("Line [" + (currentLine + 1) + "] "
              + errorMessages.getString("csvnocloseq"));
        }
        if (buff.charAt(buff.length() - 1) == ',')
        {
          aList.add("");
        }
        break;
      }
    }
    return aList;
  }


  /**
   * i is the index of the token's last character. A single-character token is only an opening
   * quote, so it is never closed. A last quote that follows a non-quote closes the field: "ab" is
   * closed.
   */
  private boolean isClosingQuote(String buff, String aToken, int i)
  {
    boolean closeQuoteFound = false;

    if (i == 0)
    {
      return false;
    }
    if (!(aToken.charAt(i) == '"')) // not quote
    {
      closeQuoteFound = false;
    }
    else
    {
      if (aToken.charAt(i - 1) != '"') // single quote
      {
        closeQuoteFound = true;
      }
      else // doubled quotes
      {
        // For a run of quotes at the end, counts the quotes before the last one. "ab"" has one
        // such quote (odd) and is not closed, since the pair is an escaped quote. "" reaches index
        // 0 with a count of 1 (odd) and is closed, an empty quoted field.
        int nCloseQuotes = 0;

        i--;
        while (i >= 0 && (aToken.charAt(i) == '"'))
        {
          if (i == 0) // found the opening quote
          {
            nCloseQuotes++;
            break;
          }
          i--;
          nCloseQuotes++;
        }
        boolean odd = false;
        if (nCloseQuotes % 2 != 0)
        {
          odd = true;
        }
        // if not start of field
        if (i != 0)
        {
          // test if line begins with quoted string
          int firstNonWS = 0;
          
          // Finds where the line's first field starts, to tell whether the quote run reaches that
          // position. The closing decision differs in that case.
          while (Character.isWhitespace(buff.charAt(firstNonWS)))
          {
            firstNonWS++;
          }
          if (i != firstNonWS)
          {
            if (odd)
            {
              closeQuoteFound = false;
            }
            else
            {
              closeQuoteFound = true;
            }
          }
          else if (odd)
          {
            closeQuoteFound = true;
          }
        }
        else if (odd)
        {
          closeQuoteFound = true;
        }
      }
    }
    return closeQuoteFound;
  }


  /**
   * Each pass adds the offset of the next comma at or after pos. Once pos sits on a comma, later
   * passes find it again at offset 0. So findNthComma("ab,cd,e", 3, 1) gives 5, the first comma at
   * or after 3, and -1 means no comma is left.
   */
  private static int findNthComma(String s, int pos, int n)
  {
    for (int i = 0 ; i <= n ; i++)
    {
      var comma = s.substring(pos).indexOf(",");

      if (comma == -1)
      {
        return comma;
      }
      pos += comma;
    }
    return pos;
  }


  private String unquoteField(String aField, int currentLine)
    throws RangeException
  {
    final String nonQuotedField = aField;
    StringBuilder fieldBuilder = new StringBuilder(aField.length());
    int fieldLength = nonQuotedField.length();
    char ch;
    boolean isQuoted = false;
    boolean lastWasQuote = false;

    // if quoted strip quotes and reduce escaped quotes in fields to a single quote
    if (fieldLength == 0)
    {
      return nonQuotedField;
    }
    if ((nonQuotedField.charAt(0) == '\"')
        && (nonQuotedField.charAt(fieldLength - 1) == '\"'))
    {
      // A field that is just "" (or a lone quote) unquotes to the empty string.
      if (fieldLength <= 2)
      {
        return "";
      }
      isQuoted = true;
      // if quoted strings contain quotes, convert "" to "
      aField = aField.substring(1, fieldLength - 1);
      fieldLength = aField.length();
    }
    // Inside a quoted field, "" becomes one quote: "say ""hi""" unquotes to say "hi". A lone quote
    // followed by any other character is an error.
    for (int i = 0; i < fieldLength; i++)
    {
      ch = aField.charAt(i);
      if (isQuoted)
      {
        if (ch == '"')
        {
          if (lastWasQuote)
          {
            fieldBuilder.append(ch);
            lastWasQuote = false;
          }
          else
          {
            lastWasQuote = true;
          }
        }
        else
        {
          if (lastWasQuote)
          {
            throw new RangeException("Invalid line [" + (currentLine + 1)
              + "] : Unescaped char in col [" + aField + "]");
          }
          if (ch == ',')
          {
            fieldBuilder.append(ch);
          }
          else
          {
            fieldBuilder.append(ch);
          }
        }
      }
      else if (ch == '\"' || ch == ',')
      {
        throw new RangeException("Line [" + (currentLine + 1) + "] - "
          + errorMessages.getString("csvillegalch") + ": [" + aField + "]");
      }
      else
      {
        fieldBuilder.append(ch);
      }
    }
    return fieldBuilder.toString();
  }


  // builds a register from the column names and the values of one row
  private Register buildRegister(ArrayList idList, ArrayList colList
    , int currentLine) throws RangeException
  {
    // Columns are applied by header name. Names other than the seven handled here are ignored, and
    // empty cells leave the Register defaults in place.
    Register localReg = new Register();
    String tempVal = "";

    for (int i = 0; i < colList.size(); i++)
    {
      String miniToken = (String)colList.get(i);
      String colName  = (String)idList.get(i);

      assert(!(miniToken.equals("") && colName.equals("Address")));
      try
      {
        if (colName.equals("Address"))
        {
          localReg.setAddress(
            ConfigValidator.parseDeviceAddress(miniToken));
        }
        else if (colName.equals("Name"))
        {
          if (!miniToken.equals(""))
          {
            localReg.setName(miniToken);
          }
        }
        else if (colName.equals("Type"))
        {
          if (!miniToken.equals(""))
          {
            ValueParser.validateType(miniToken); // may throw a param exception
            localReg.setType(miniToken.intern());
          }
        }
        else if (colName.equals("Radix"))
        {
          if (!miniToken.equals(""))
          {
            ValueParser.validateRadix(miniToken);
            localReg.setRadix(miniToken.intern());
          }
        }
        else if (colName.equals("Value"))
        {
          if (!miniToken.equals(""))
          {
            localReg.setValue(ValueParser.parseDouble(miniToken));
          }
          // The raw Value text is kept even when empty, because the final value is computed again
          // from it after the type and radix checks.
          tempVal = miniToken;
        }
        else if (colName.equals("RW"))
        {
          if (!miniToken.equals(""))
          {
            localReg.setWriteable(ValueParser.parseBoolean(miniToken));
          }
        }
        else if (colName.equals("Statement"))
        {
          Condition condn = null;
          String externalForm = null;
          
          // An empty Statement leaves the condition null and stores an empty expression.
          if (miniToken.equals(""))
          {
            localReg.setExpression(miniToken.intern());
          }
          else if (!miniToken.equals("")) 
          {
            // map to internal form
            try
            {
              // The statement is resolved for the selected slave. A TypeException falls back to
              // the empty statement instead of rejecting the row, and the expression stored is the
              // key that AppContext.findSlaveKey returns for the text.
              condn = ConfigValidator.findOrParseStatement(miniToken, SlaveList.getSelectedSlaveId());
            }
            catch (TypeException te)
            {
              condn = StatementParser.emptyStatement();
            }
            externalForm = AppContext.findSlaveKey(miniToken);
            localReg.setExpression(externalForm);
          }
          localReg.setCondition(condn);
        }
      }
      catch (OutOfRangeException outE)
      {
        // Column value errors are reported with the same 1-based line number used by the other CSV
        // messages.
        throw new RangeException("Line [ " + (currentLine + 1)
            + "]: [" + outE.getMessage() + "]");
      }
    }
    try
    {
      double tempDouble;
      String tempString;

      tempDouble = localReg.getValue();
      // Cross-column checks run only after all columns are set, because type, radix and value
      // depend on each other.
      ConfigValidator.validateValueForType(localReg.getType(), localReg);

      // The radix column holds numeric text, which is parsed with Integer.parseInt for the
      // signed-range check.
      NumericParser.checkSignedRange(tempDouble,
        localReg.getType(),
        Integer.parseInt(localReg.getRadix()));

      try
      {
        ConfigValidator.formatValue(localReg);
      }
      catch(IllegalArgumentException iaE)
      {
        // illegal argument failure
        throw new OutOfRangeException("Invalid radix or type, or radix invalid for type");
      }
      tempString = (String)tempVal;
      // The register's final value comes from evaluating the original Value text, replacing the
      // double that was parsed from it earlier.
      tempDouble = ConfigValidator.evaluateExpression(tempString,
        localReg, "10");
      localReg.setValue(tempDouble);
    }
    catch (OutOfRangeException outE)
    {
      throw new RangeException("Line [ " + (currentLine + 1) + "] "
          + outE.getMessage());
    }
    return localReg;
  }

  
  final void saveSettingsTo(File filename) throws RangeException
  {
    PrintWriter out = null;

    // The DTD path from AppContext is passed to ConfigWriter as the root name.
    String rootName = AppContext.getDtdPath();
    try
    {
      try
      {
        out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
      }
      catch (IOException ioe2)
      {
        // Failure to open the file becomes RangeException, which the finally below tolerates
        // because out is still null.
        throw (new RangeException(ioe2.getMessage()));
      }
      
      try
      {
        ConfigWriter ss = new ConfigWriter(rootName, out, this.context);

        ss.write();
        out.flush();
      }
      catch (SAXException saxe)
      {
        throw (new RangeException(saxe.getMessage()));
      }
    }
    finally
    {
      // The writer is closed whether writing succeeds or throws.
      if (out != null)
      {
        out.close();
      }
    }
  }


  // parses an XML settings stream and applies the settings
  private void parseSettings(InputStream sStream)
    throws WrappedException, RangeException
  {
    // The XML reader comes from AppContext. All three handler roles are set on it before each
    // parse, so earlier handlers are replaced.
    XMLReader xr = AppContext.getXmlReader();
    ConfigXmlHandler handler = new ConfigXmlHandler(this.context);

    try
    {
      xr.setDTDHandler(handler);
      xr.setContentHandler(handler);
      xr.setErrorHandler(handler);
      xr.parse(new InputSource(new BufferedReader(new InputStreamReader(sStream))));
    }
    catch (SAXException saxe)
    {
      // SAX and I/O failures become WrappedException with the original cause; loadSettings unwraps
      // it to report line numbers.
      throw (new WrappedException(saxe.getMessage(), saxe));
    }
    catch (IOException ioe)
    {
      throw (new WrappedException(ioe.getMessage(), ioe));
    }
    

    ModbusSettings commonProps = handler.getCommonSettings();
    ArrayList entries = handler.getSlaveRegisters();
    ArrayList setsSfx  = handler.getSlaveSettings();
    ArrayList envRegisters = handler.getEnvRegisters();

    // A handler missing common settings, slave registers or slave settings gives
    // IllegalStateException, which loadSettings does not catch.
    if (commonProps == null || entries == null || setsSfx == null)
    {
      throw new IllegalStateException(errorMessages.getString("illgparse"));
    }

    if (AppContext.isMultiSim() && (envRegisters == null))
    {
      throw new IllegalStateException(errorMessages.getString("illgparse"));
    }

    /* extra slave check is handled here, other slave checks are handled
     * in the definition of register groups
     */
    if (!AppContext.isMultiSim())
    {
      // Outside multi-simulation mode a file may define at most one slave.
      if (entries.size() > 1 || setsSfx.size() > 1)
      {
        throw (new RangeException(errorMessages.getString("extraslaves")));
      }
      // check only first slaveId
      else if (SlaveList.count() > 0 && setsSfx.size() == 1)
      {
        // this confines config file to just one slave
        assert (SlaveList.count() == 1);
        assert (entries.size() <= 1);
        assert (setsSfx.size() <= 1);

        // When a slave already exists, the slave id must be the same in three places: the current
        // selection, the file's register block and the file's settings block. A file for slave 2
        // is rejected while slave 1 is selected.
        short slaveId_C = SlaveList.getSelectedSlaveId();
        short slaveId_E = ((SlaveRegisters)entries.get(0)).getSlaveId();
        short slaveId_S = ((ModbusSettings)setsSfx.get(0)).getSlaveId();

        if (slaveId_C != slaveId_E || slaveId_C != slaveId_S)
        {
          throw (new RangeException(errorMessages.getString("extraslave")));
        }

      }
    }

    // start applying settings
    if ((commonProps.isLogToWin() || commonProps.isLogToFile())
      && (setsSfx.size() > 0 || SlaveList.count() > 0))
    {
      // application has or may have a slave
      AppContext.getTraceController().setEnabled(Boolean.parseBoolean(commonProps.getProperty("enabletrace")));
    }
    else
    {
      commonProps.setProperty("enabletrace", new Boolean(false));
      AppContext.getTraceController().setEnabled(false);
    }

    // Empty log path and log file name fall back to the application defaults.
    if (commonProps.getLogPath().equals(""))
    {
      commonProps.setProperty("logpath", AppContext.getDefaultPath());
    }
    if (commonProps.getLogFileName().equals(""))
    {
      commonProps.setProperty("logfile", AppContext.getLogFile());
    }

    String interfaceType = commonProps.getInterfaceType();

    // serial interface requires comm package
    if (!AppContext.isSerialAvailable())
    {
      commonProps.setProperty("interfacetype", "Socket");
      commonProps.setProperty("packettype", "TCP");

      if (interfaceType.equals("Serial"))
      {
        statusLog.showWarning(errorMessages.getString("nocommspkg"));
      }
    }
    // Properties are applied before the slave checks below. A later RangeException therefore
    // leaves the new properties active, which is why callers keep a snapshot.
    AppContext.applyProperties(commonProps);

    try
    {
      // The count, order and address checks all run before mergeSlaves, so inconsistent slave data
      // is never merged.
      checkSlaveCounts(entries, setsSfx);
      checkSlaveOrder(entries, setsSfx);      // checks seq. in which the slaves are defined in DOM
      checkRegisterOrder(entries);
      SlaveData.mergeSlaves(entries);
      // Slave settings must be stored before applySlaveConfig, which reads them back through
      // SlaveList.getSettings.
      SlaveList.setSettings(setsSfx);

      // apply register map and word order to each slave
      try
      {
        applySlaveConfig();
      }
      catch (ModbusError modE)
      {
        throw (new RangeException(modE.getMessage()));
      }

      // load environment field only if in environment mode
      if (AppContext.isMultiSim())
      {
        // Environment registers are checked and loaded only in multi-simulation mode.
        checkEventIdOrder(envRegisters);
        EnvironmentList.loadEnvs(envRegisters);
      }
    }
    catch (RangeException rangeE)
    {
      // A RangeException whose message is exactly "EOF" is swallowed, and the parse counts as
      // successful.
      if (!rangeE.getMessage().equals("EOF"))
      {
        throw (rangeE);
      }
    }
  }


  // make sure the number of slaves (from slaveRegisters and settings)
  // is the same and that the slave IDs match up one to one
  private void checkSlaveCounts(ArrayList slaveRegisters, ArrayList slaveSettings)
    throws RangeException
  {
    // The two lists pair up by index: entry i of each must carry the same slave id.
    if (slaveRegisters.size() != slaveSettings.size())
    {
      throw(new RangeException (errorMessages.getString("slavenum_incon")));
    }

    for (int i = 0; i < slaveRegisters.size(); i++)
    {
      if (((SlaveRegisters)slaveRegisters.get(i)).getSlaveId() !=
        ((ModbusSettings)slaveSettings.get(i)).getSlaveId())
      {
        throw(new RangeException(errorMessages.getString("slaveid_incon")));
      }
    }
  }


  private void checkSlaveOrder(ArrayList slaveRegisters, ArrayList slaveSettings) throws RangeException
  {
    short slaveId;
    short last = 0;

    // Each list must be strictly ascending by slave id. Ids 1, 3, 2 fail with an order error
    // showing [3] [2], and ids 1, 1 fail as a duplicate of [1].
    if (slaveRegisters.size() > 0)
    {
      last = ((SlaveRegisters)slaveRegisters.get(0)).getSlaveId();
    }
    for (int i = 1; i < slaveRegisters.size(); i++)
    {
      if ((slaveId = ((SlaveRegisters)slaveRegisters.get(i)).getSlaveId()) < last)
      {
        throw new RangeException(errorMessages.getString("slaveid_order[") + last + "] [" + slaveId + "]");
      }
      else if (slaveId == last)
      {
        throw new RangeException(errorMessages.getString("slaveid_dup[") + last + "] ");
      }
      last = slaveId;
    }
    if (slaveSettings.size() > 0)
    {
      last = ((ModbusSettings)slaveSettings.get(0)).getSlaveId();
    }
    for (int i = 1; i < slaveSettings.size(); i++)
    {
      if ((slaveId = ((ModbusSettings)slaveSettings.get(i)).getSlaveId()) < last)
      {
        throw new RangeException(errorMessages.getString("slaveid_order[") + last + "] [" + slaveId + "]");
      }
      else if (slaveId == last)
      {
        throw new RangeException(errorMessages.getString("slaveid_dup[") + last + "] ");
      }
      last = slaveId;
    }
  }


  private void checkRegisterOrder(ArrayList slaveRegisters) throws RangeException
  {
    SlaveRegisters slaveData;
    int lastAddr = 0;
    int regId;

    for (int i = 0; i < slaveRegisters.size(); i++)
    {
      slaveData = (SlaveRegisters)slaveRegisters.get(i);
      // The previous address restarts at each slave's first register, so addresses need only
      // ascend within a slave. 10, 12, 11 fails with [12] [11].
      if (slaveData.getRegisterCount() > 0)
      {
        lastAddr = slaveData.getRegister(0).getAddress();
      }
      for (int j = 1; j < slaveData.getRegisterCount(); j++)
      {
        if ((regId = slaveData.getRegister(j).getAddress()) < lastAddr)
        {
          throw (new RangeException(errorMessages.getString("slave[")
            + slaveData.getSlaveId() + "] "
            + errorMessages.getString("regid_order[") + lastAddr + "] [" + regId + "]"));
        }
        else if (regId == lastAddr)
        {
          throw (new RangeException(errorMessages.getString("slave[")
            + slaveData.getSlaveId() + "] "
            + errorMessages.getString("regid_dup[") + lastAddr + "]"));
        }
        lastAddr = regId;
      }
    }
  }

  // checks event IDs are in alphanumeric order, no duplicates
  private void checkEventIdOrder(ArrayList envRegisters)
    throws RangeException
  {
    String lastId = "";
    String idc;

    // Names must ascend strictly by String.compareTo, which is case-sensitive: "B" sorts before
    // "a".
    if (envRegisters.size() > 0)
    {
      lastId = ((Register)envRegisters.get(0)).getName();
    }
    for (int i = 1; i < envRegisters.size(); i++)
    {
      idc = ((Register)envRegisters.get(i)).getName();
      if (idc.compareTo(lastId) < 0)
      {
        throw new RangeException(errorMessages.getString("eregid_order[") + lastId + "] [" + idc + "]");
      }
      else if (idc.compareTo(lastId) == 0)
      {
        throw new RangeException(errorMessages.getString("eregid_dup[") + lastId + "]");
      }
      lastId = idc;
    }
  }


  // side effect: applies slave-specific items directly to slave data object
  //
  private void applySlaveConfig() throws ModbusError
  {
    // This local shadows the field, so the catch below knows which slave's settings were being
    // applied when the error occurred.
    ModbusSettings settings = null;

    try {
      for (var i = 0; i < SlaveList.count(); i++) {

        // copy each slave's settings into its register table
        settings = SlaveList.getSettings(i);
        // Copies the slave id from the settings onto the register list, so both carry the same id.
        SlaveList.getSlaveRegisters(i).setSlaveId(settings.getSlaveId());
        SlaveDataRegisters rTab = SlaveList.getRegisterTable(i);
        RegisterMap map = rTab.getRegisterMap();

        // Sets the base address and size of the four tables: coils, discrete inputs, holding
        // registers and input registers.
        map.getCoils().setBase(settings.getCBase());
        map.getCoils().setCount(settings.getCSize());
        map.getDiscreteInputs().setBase(settings.getDBase());
        map.getDiscreteInputs().setCount(settings.getDSize());
        map.getHoldingRegisters().setBase(settings.getHBase());
        map.getHoldingRegisters().setCount(settings.getHSize());
        map.getInputRegisters().setBase(settings.getIBase());
        map.getInputRegisters().setCount(settings.getISize());

        map.setByteSwap(settings.isByteSwap());
        rTab.setRegisterMap(map);

        WordOrder trialOrder = new WordOrder(settings.isLittleEndian(),
                                         settings.isWordRegs(), settings.isWordCount());

        // The word order is checked against the register table before it is stored on it.
        rTab.configureWordOrder(trialOrder);
        rTab.setWordOrder(trialOrder);
      }
    }
    catch (ModbusError mdbe) {
      if (settings != null) {
        var slaveId = settings.getSlaveId();

        // Selects the failing slave in the master list before rethrowing with the slave id as a
        // prefix, so the user sees which slave failed.
        masterList.selectItem(String.valueOf(slaveId));
        throw new ModbusError(errorMessages.getString("slave[") +
          slaveId + "] " + mdbe.getMessage());
      }
    }
  }


  final JCheckBoxMenuItem getEnableTraceItem()
  {
    return enableTraceItem;
  }


  final JMenuItem getRunSlavesItem()
  {
    return runSlavesItem;
  }


  final JMenuItem getServeMastersItem()
  {
    return serveMastersItem;
  }


  // shows a file dialog and keeps the paired choosers in step;
  // returns null if the dialog was cancelled
  File chooseFile(JFileChooser fileChooser, boolean save)
  {
    if (save)
    {
      // Only the approve button text differs between save and open; both modes use showOpenDialog.
      fileChooser.setApproveButtonText("Save");
    }
    else
    {
      fileChooser.setApproveButtonText("Open");
    }
    boolean cancelled = false;

    // Any result other than 0, which is JFileChooser.APPROVE_OPTION, counts as cancelled,
    // including dialog errors.
    if (fileChooser.showOpenDialog(frame) != 0)
    {
      cancelled = true;
    }
    File currentDir = fileChooser.getCurrentDirectory();

    // On the first call the dialog's directory is copied to all four choosers and no pairing is
    // done.
    if (lastDirName.equals(""))
    {
      lastDirName = currentDir.getName();
      opFileChooser.setCurrentDirectory(currentDir);
      svFileChooser.setCurrentDirectory(currentDir);
      imFileChooser.setCurrentDirectory(currentDir);
      expFileChooser.setCurrentDirectory(currentDir);
    }
    else if (fileChooser == opFileChooser)
    {
      // After approval, the partner chooser preselects the same file; after a cancel, it only
      // moves to the same directory.
      if (!cancelled)
      {
        svFileChooser.setSelectedFile(opFileChooser.getSelectedFile());
      }
      else
      {
        svFileChooser.setCurrentDirectory(currentDir);
      }
    }
    else if (fileChooser == svFileChooser)
    {
      if (!cancelled)
      {
        opFileChooser.setSelectedFile(svFileChooser.getSelectedFile());
      }
      else
      {
        opFileChooser.setCurrentDirectory(currentDir);
      }
    }
    else if (fileChooser == imFileChooser)
    {
      if (!cancelled)
      {
        expFileChooser.setSelectedFile(imFileChooser.getSelectedFile());
      }
      else
      {
        expFileChooser.setCurrentDirectory(currentDir);
      }
    }
    else if (fileChooser == expFileChooser)
    {
      if (!cancelled)
      {
        imFileChooser.setSelectedFile(expFileChooser.getSelectedFile());
      }
      else
      {
        imFileChooser.setCurrentDirectory(currentDir);
      }
    }
    if (cancelled)
    {
      return null;
    }
    return fileChooser.getSelectedFile();
  }


  // loads one of the bundled simulation settings files and shows its help page
  void openSimulation(String fileName)
  {
    statusLog.clear();
    String rsrcPref = AppContext.getSimsPath();
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    // The example is read from the classpath under the examples prefix, using the file name stored
    // in setsNames.
    InputStream sStream = cl.getResourceAsStream(rsrcPref + fileName);
    // keep a copy of the settings before the reset, restored if the example fails to load
    File oldSettings = createTempSettingsFile(errorMessages.getString("openabort"));
    int result;

    if (oldSettings == null)
    {
      return;
    }
    try
    {
      saveSettingsTo(oldSettings);
      resetAll();
      result = loadSettings(sStream);
      if (result < 0)
      {
        restoreSettings(oldSettings);
      }
    }
    catch (RangeException rangeE)
    {
      statusLog.showError(errorMessages.getString("openabort") +
                          errorMessages.getString("saveerr[") +
                          rangeE.getMessage() + "]");
      return;
    }
    finally
    {
      oldSettings.delete();
    }

    // result is 0 or -1 here. Only success records the example as the current settings path.
    if (result == 0)
    {
      settings.setSetsPath(fileName);
    }
    else if (result < 0)
    {
      return;
    }
    // The help page name is the part between the first '_' and ".xml": "sim_pump.xml" gives
    // "pump.html". With no '_', indexOf gives -1 + 1 = 0, so the whole base name is used.
    String baseName = fileName.substring(fileName.indexOf("_") + 1,
                                         fileName.indexOf(".xml"));
    String helpPage = baseName + ".html";

    AppContext.getHelpViewer().showPage(helpPage);
    statusLog.clear();
    statusLog.showInfo(guiLabels.getString("simsetshelp_i"));
  }


  // imports a CSV file, restoring the previous settings on failure
  void importCsvFile(File csvFile)
  {
    File oldSettings = createTempSettingsFile(errorMessages.getString("openabort"));

    if (oldSettings == null)
    {
      return;
    }
    try
    {
      try
      {
        // The snapshot is written before import, because importCsv merges registers and applies
        // slave configuration before it can fail on a later step.
        saveSettingsTo(oldSettings);
      }
      catch (RangeException rangeE)
      {
        statusLog.showError(errorMessages.getString("openabort") +
                            errorMessages.getString("saveerr[") +
                            rangeE.getMessage() + "]");
        return;
      }
      try
      {
        importCsv(csvFile);
      }
      catch (RangeException rangeE)
      {
        statusLog.showError(errorMessages.getString("importCSVabort") + rangeE.getMessage());
        // The error is shown first, then the snapshot is loaded; restoreSettings shows its own
        // error if that load fails too.
        restoreSettings(oldSettings);
        return;
      }
      refreshLater();
      host.getStatusBar().clear();
    }
    finally
    {
      if (oldSettings != null)
      {
        oldSettings.delete();
      }
    }
  }


  // writes the registers of the current slave to a CSV file
  void exportCsvFile(File csvFile)
  {
    try
    {
      // Exports the registers of the current slave; an empty slave is reported as an export error.
      if (SlaveData.getRegisterCount() == 0)
      {
        throw new RangeException("No registers to export");
      }
      PrintWriter out;

      try
      {
        out = new PrintWriter(new BufferedWriter(new FileWriter(csvFile)));
      }
      catch (IOException ioe)
      {
        throw new RangeException(ioe.getMessage());
      }
      try
      {
        // The header uses the exact column names buildRegister recognizes, so an exported file can
        // be imported again.
        out.println("\"Address\",\"Name\",\"Type\",\"Radix\",\"Value\",\"RW\",\"Statement\"");
        for (int i = 0; i < SlaveData.getRegisterCount(); i++)
        {
          Register reg = SlaveData.getRegister(i);
          String valueText;

          // int16, disc/coil and int32 values are written through an int cast, and uint16 and
          // uint32 through a long cast, so a uint32 such as 4294967295 keeps its digits. Other
          // types are written as full doubles.
          if (!reg.getType().equals("int16") && !reg.getType().equals("disc/coil")
              && !reg.getType().equals("int32"))
          {
            if (reg.getType().equals("uint16"))
            {
              valueText = String.valueOf((long) reg.getValue());
            }
            else if (reg.getType().equals("uint32"))
            {
              valueText = String.valueOf((long) reg.getValue());
            }
            else
            {
              valueText = String.valueOf(reg.getValue());
            }
          }
          else
          {
            valueText = String.valueOf((int) reg.getValue());
          }
          // Every field is quoted, and quotes in the name and expression are doubled, so commas
          // and quotes inside them survive a later import.
          out.println(new StringBuilder().append("\"").append(String.valueOf(reg.getAddress())).append("\",")
              .append("\"").append(escapeQuotes(reg.getName())).append("\",")
              .append("\"").append(reg.getType()).append("\",")
              .append("\"").append(reg.getRadix()).append("\",")
              .append("\"").append(valueText).append("\",")
              .append("\"").append(reg.isWriteable()).append("\",")
              .append("\"").append(escapeQuotes(reg.getExpression())).append("\"").toString());
        }
        out.flush();
      }
      finally
      {
        // The writer is closed even if a row fails to format.
        out.close();
      }
      try
      {
        // Pauses the calling thread for two seconds before clearing the status bar.
        Thread.sleep(2000L);
      }
      catch (InterruptedException ie)
      {
      }
      statusLog.clear();
    }
    catch (RangeException rangeE)
    {
      statusLog.showError(errorMessages.getString("exportCSVabort") + rangeE.getMessage());
    }
  }

}
