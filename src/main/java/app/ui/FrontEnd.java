/*
 * Builds and runs the main window. The constructor wires up the status bar, the slave register
 * tabs, the environment table in multi-sim mode, the trace chain, the menu bar, the toolbar and
 * the toggle actions, then registers listeners and starts a ConnectionWatcher thread. Static
 * fields hold state that other classes reach through static accessors: the run and stop flags, the
 * serial objects, and the listener or connect thread that setRunning starts and stops by mode. As
 * ComponentRegistry it wraps each slave's RegisterTable in a JScrollPane, the shape that
 * getSlaveModel and getSlaveTable unwrap again. Changes to the sim name or the selected slave
 * rebuild the panel titles.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import app.comms.ConnectionWatcher;
import app.comms.LogFile;
import app.comms.TraceOutput;
import app.model.SlaveList;
import app.model.RunState;
import app.tasks.RunStoppedListener;
import app.tasks.TabPanesListPropertyChangeListener;
import serial.SerialCommsIn;
import serial.SerialPortOpener;
import server.LocalConnectThread;
import server.ServerListenerThread;
import uk.co.norrotec.io.SerialConnection;

/*
  FRONT END
*/

public class FrontEnd extends JFrame 
    implements ComponentRegistry, RunStateTarget, PropertyChangeListener
{
    /**
     * The status bar gets this width too, so its size is 800 wide, and StatusBar.wrapText then
     * cuts messages after the second line.
     */
    private int width = 800, height = 450;

    /**
     * Set by the constructor; createComponent passes it to each new RegisterTable as its parent.
     */
    static FrontEnd instance;
    private String mode;
    private static MainMenu menuBar;
    private ToolBarBuilder toolbar;
    StatusBar statusBar;
    //
    private static SlaveTabs slaveTabs;
    private static JTabbedPane tabbedPane;
    private static JSplitPane splitPane;
    private static EnvironmentTable envTable;
    private static EnvironmentTableModel envModel;
    private static JScrollPane envScrollPane;
    private static boolean runSlaves;
    private SlaveList settings;
    /**
     * Read from other threads through isStopRequested, hence volatile. It is set by requestStop
     * and when stopping slave mode, and cleared by setItemChecked("servemasters").
     */
    private static volatile boolean stopRequested;
    private static SerialPortOpener serialOpener;
    private static SerialCommsIn serialServer;
    private static ServerListenerThread slaveThread;
    private static LocalConnectThread masterThread;
    private static SerialConnection serialConnection;
    final AppContext context;
    static ResourceBundle bundle;
    private static ResourceBundle uiStrings;
    RunState eventBus;
    
    private String simName;
    private String slaveTitle;
    private JPanel masterPanel;
    private JPanel envPanel;

    public FrontEnd(final String modbusMode, final AppContext parentContext)
    {
	context = parentContext;
	bundle = AppContext.getBundle();
	uiStrings = AppContext.getDefaultBundle();
	eventBus = AppContext.getRunState();
	mode = modbusMode;

	instance = this;

	this.setTitle(AppContext.getAppName() + 
		      AppContext.getDefaultBundle().getString("frontendtitle"));

	// The flag is static, so each new frame starts with it cleared.
	stopRequested = false;

	statusBar = new StatusBar("", 
				  new Dimension(width, 40),
				  context);
	// With this name, StatusBar.wrapText measures the whole frame's width instead of the bar's own
	// width.
	statusBar.setName("maindialog");
	AppContext.setStatusBar(statusBar);

	// Only multi-sim mode builds the environment model and table, so getEnvModel and getEnvTable
	// return null otherwise and refreshEnvTable must not be called.
	if (AppContext.isMultiSim())
	    {
		envModel = new EnvironmentTableModel(this, context);
		envTable = new EnvironmentTable(envModel, this, context);
		envScrollPane = new JScrollPane(envTable);
	    }

	slaveTabs = new SlaveTabs(this, context, AppContext.getMasterModel());
	tabbedPane = SlaveTabs.getTabbedPane();
	HelpViewer helpViewer = new HelpViewer(this, context);
	AppContext.setHelpViewer(helpViewer);
	TraceLogger tracer = new TraceLogger(this, context);
	AppContext.setTraceLogger(tracer);
	LogFile conf = new LogFile(context);
	// The trace chain runs as follows: the on-screen TraceLogger and the LogFile are both handed
	// to TraceOutput, which the library TraceLog wraps. Each link is stored in AppContext for
	// other classes.
	TraceOutput conn = new TraceOutput(context,
						     tracer,
						     conf);
	AppContext.setTraceController(conn);
	uk.co.norrotec.modbus.TraceLog trace = new uk.co.norrotec.modbus.TraceLog(conn);
	AppContext.setTraceLog(trace);

	final Container pane = this.getContentPane();
	masterPanel = new JPanel();
	final Border emptyBorder = 
	    BorderFactory.createEmptyBorder(3, 0, 0, 0);

	settings = AppContext.getMasterModel();
	simName = AppContext.getProperties().getSimName();
	// slaveTitle must be set before the border below is built from it.
	updateSlaveTitle(SlaveList.getSelectedName());

	// The title joins the sim name, ". ", a space and slaveTitle; for example, sim "Demo" gives
	// "Demo.  " followed by the slave title.
	final Border titledBorder = 
	    titledBorder(emptyBorder, simName + ". ", slaveTitle);
	masterPanel.setBorder(titledBorder);
	masterPanel.setLayout(new BoxLayout(masterPanel, BoxLayout.Y_AXIS));
	
	if (AppContext.isMultiSim())
	    {
		envPanel = new JPanel();
		envPanel.setLayout(new BoxLayout(envPanel, BoxLayout.Y_AXIS));
		final Border envBorder = 
		    titledBorder(emptyBorder, simName + ". ", 
				 uiStrings.getString("envtable"));
		envPanel.setBorder(envBorder);
	    }

	masterPanel.add(tabbedPane);

	if (AppContext.isMultiSim())
	    envPanel.add(envScrollPane);

	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	// The top panel takes 70% of any extra height; in single-sim mode the bottom stays empty.
	splitPane.setResizeWeight(.7);
	splitPane.setTopComponent(masterPanel);

	if (AppContext.isMultiSim())
	    splitPane.setBottomComponent(envPanel);

	// Create the menu bar
	menuBar = new MainMenu(this, context);
	this.setJMenuBar(menuBar);
	AppContext.setMainWindow(menuBar);

	// Toolbar
	toolbar = new ToolBarBuilder(context);

	// Trace toggle button
	final AbstractButton[] but = { toolbar.traceButton,
				       menuBar.getEnableTraceItem() };
	final TraceToggleAction tt = 
	    new TraceToggleAction(this, 
				  uiStrings.getString("trace"), 
				  uiStrings.getString("enabletrace_tp"), 
				  null, 
				  KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK),
				  but, 
				  new Boolean(false));
	for (int i = 0; i < but.length; i++)
	    but[i].setAction(tt);

	// Run simulation toggle button
	final AbstractButton[] rbut = { toolbar.runSimButton,
					menuBar.getRunSlavesItem() };
	final RunSimAction rt = 
	    new RunSimAction(this, 
			     uiStrings.getString("runsim"), 
			     uiStrings.getString("runsim_tp"), 
			     null, 
			     KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK),
			     rbut, 
			     new Boolean(false));

	for (int i = 0; i < rbut.length; i++)
	    rbut[i].setAction(rt);

	// Serve masters toggle
	final AbstractButton[] sbut = { toolbar.serveMastersButton,
					menuBar.getServeMastersItem() };
	final ServemastersToggleAction sm = 
	    new ServemastersToggleAction(this,
				   uiStrings.getString("servem"), 
				   uiStrings.getString("servem_tp"), 
				   null, 
				   KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK),
				   sbut, 
				   new Boolean(false));

	for (int i = 0; i < sbut.length; i++)
	    sbut[i].setAction(sm);

	// Layout the content pane
	pane.add(toolbar.toolBar, BorderLayout.PAGE_START);
	pane.add(splitPane, BorderLayout.CENTER);
	pane.add(statusBar, BorderLayout.SOUTH);
	Dimension size = new Dimension(width, height);

	int frameWidth, frameHeight;
	setSize(width, height);
	frameWidth = width;
	frameHeight = height;
	
	final Toolkit kit = Toolkit.getDefaultToolkit();
	final Dimension screenSize = kit.getScreenSize();
	int screenWidth = (int)screenSize.getWidth();
	int screenHeight = (int)screenSize.getHeight();
	// Centres the frame horizontally at the top of the screen; on a 1920-wide screen that is x =
	// (1920 - 800) / 2 = 560.
	setLocation((screenWidth - frameWidth) / 2, 0);
	final String wings = AppContext.getImagePath() + "wings.png";
	final ClassLoader loader = FrontEnd.class.getClassLoader();
	// The icon is looked up through the class loader, so the image path is relative to the
	// classpath root.
	final URL iconUrl = loader.getResource(wings);
	final Image transIcon = (new ImageIcon(iconUrl)).getImage();
	setIconImage(transIcon);

	// Register tab panels for automatic notification of update
	SlaveList.addChangeListener(new TabPanesListPropertyChangeListener(this, slaveTabs));
	RunState.subscribe(new RunStoppedListener(this,
								this, 
								AppContext.getMasterModel(),
								context));
	// Both subscriptions land in propertyChange below.
	AppContext.getProperties().addChangeListener("simname", this);
	SlaveList.addNamedChangeListener("selectedlistitem", this);
	// Installing the error handler is queued for the event dispatch thread rather than done here.
	SwingUtilities.invokeLater(new InstallErrorHandlerTask(this));
	final Thread mainThread = new Thread(new ConnectionWatcher());
	mainThread.start();
    }

    @Override
    public String toString()
    {
	return "(FrontEnd)";
    }

    public final StatusBar getStatusBar()
    {
	return statusBar;
    }

    public final String getHtmlFileName()
    {
	// Derives the help page from the application name, e.g. "Demo" gives "demo.html".
	return AppContext.getAppName().toLowerCase() + ".html";
    }

    /**
     * Makes a left-justified blue title that joins the two strings with a space, drawn over the
     * given border.
     */
    private static Border titledBorder(final Border lineBorder,
				       final String simName, 
				       final String slaveTitle)
    {
	final TitledBorder tb = BorderFactory.createTitledBorder(lineBorder, 
								 simName + " " + slaveTitle,
								 TitledBorder.LEFT, 
								 TitledBorder.DEFAULT_POSITION, 
								 null, 
								 Color.BLUE);
	return tb;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event)
    {
	// Both subscribed properties carry String values, so the cast holds for them.
	final String newValue = (String)event.getNewValue();
	final String prop = event.getPropertyName();
	final Border emptyBorder = 
	    BorderFactory.createEmptyBorder(3, 0, 0, 0);

	if (event.getPropertyName().equals("simname"))
	    {
		// The stored name is compared trimmed; an unchanged name leaves the borders alone.
		if (newValue.equals(simName.trim()))
		    return;

		// The slave title is rebuilt as well, since in multi-sim mode its text depends on the
		// current selection.
		simName = newValue;
		updateSlaveTitle(SlaveList.getSelectedName());

		final Border titledBorder = 
		    titledBorder(emptyBorder, simName + ". ", slaveTitle);
		masterPanel.setBorder(titledBorder);

		if (AppContext.isMultiSim())
		    {
			final Border envBorder = 
			    titledBorder(emptyBorder, simName + ". ", 
					 uiStrings.getString("envtable"));
			envPanel.setBorder(envBorder);
		    }
	    }
	else if (event.getPropertyName().equals("selectedlistitem"))
	    {
		if (newValue.equals(slaveTitle.trim()))
		    return;

		updateSlaveTitle(newValue);
		final Border titledBorder = 
		    titledBorder(emptyBorder, simName + ". ", slaveTitle);
		masterPanel.setBorder(titledBorder);
	    }
    }

    /**
     * Starts from the "slavetable" text and appends the selection: in multi-sim mode "id:
     * description", e.g. "3: Pump", otherwise only the item. An empty selection leaves just the
     * prefix.
     */
    private void updateSlaveTitle(final String selectedItem)
    {
	final String description = SlaveList.getSlaveName(selectedItem);
	slaveTitle =
	    uiStrings.getString("slavetable");

	if (selectedItem.equals(""))
	    return;
	else if (AppContext.isMultiSim())
	    slaveTitle += selectedItem + ": " + description;
	else
	    slaveTitle += selectedItem;
	
    }

    /**
     * Finds the tab component named by the slave id, takes the RegisterTable from its scroll
     * pane's viewport and returns its model. Without such a tab it throws IllegalStateException,
     * with the "noslaveid" text, the id and "]" as the message.
     */
    public static RegisterTableModel getSlaveModel(final short id)
    {
	RegisterTableModel model;
	JScrollPane scrollPane = 
	    (JScrollPane)SlaveTabs.findComponent(String.valueOf(id));

	if (scrollPane != null)
	    {
		final RegisterTable registerTable = 
		    (RegisterTable)scrollPane.getViewport().getView();
		model = registerTable.getRegisterModel();
	    }
	else // No tab for this slave id
	    throw new IllegalStateException(bundle.getString("noslaveid") + id + "]");

	return model;
    }

    /**
     * Same lookup as getSlaveModel, but returns the view as a JTable.
     */
    public static JTable getSlaveTable(final short id)
    {
	JScrollPane scrollPane = 
	    (JScrollPane)SlaveTabs.findComponent(String.valueOf(id));
	
	if (scrollPane != null)
	    {
		final JTable registerTable = 
		    (JTable)scrollPane.getViewport().getView();
		return registerTable;
	    }
	else  // No tab for this slave id
	    {
		throw new IllegalStateException(bundle.getString("noslaveid") + id + "]");
	    }
    }
    
    public static EnvironmentTableModel getEnvModel()
    {
	return envModel;
    }

    public static EnvironmentTable getEnvTable()
    {
	return envTable;
    }

    public static void refreshEnvTable()
    {
	envModel.fireTableRowsUpdated(0, envModel.getRowCount()-1);
    }

    public final void refreshSlaveTable()
    {
	// The selected slave must be non-zero and must have a tab, or getSlaveModel throws.
	final short id = SlaveList.getSelectedSlaveId();
	assert id != 0;
	getSlaveModel(id).fireTableRowsUpdated(0, 
					       getSlaveModel(id).getRowCount()-1);
    }

    @Override
    public final Component createComponent(final String name)
    {
	// The name must parse as a short slave id, or parseShort throws NumberFormatException. The
	// table is wrapped in a JScrollPane because getSlaveModel, getSlaveTable and refreshComponent
	// all expect that wrapper.
	Component comp;
	RegisterTableModel tm  = new RegisterTableModel(this, 
						  Short.parseShort(name), 
						  context);
	RegisterTable et = new RegisterTable(tm, 
					     instance, 
					     context);
	comp = new JScrollPane(et);

	return comp;
    }

    @Override
    public final void refreshComponent(final Component comp)
    {
	// Undoes the wrapping from createComponent, so the component must be one it made.
	JScrollPane scroller = (JScrollPane)comp;
	RegisterTable t = (RegisterTable)scroller.getViewport().getView();
	RegisterTableModel m = t.getRegisterModel();
	m.fireDataChanged();
    }

    public static boolean isRunSlaves()
    {
	return runSlaves;
    }

    public static void setRunSlaves(final boolean isRunSlaves)
    {
	runSlaves = isRunSlaves;
    }

    public static boolean isStopRequested()
    {
	return stopRequested;
    }

    /**
     * The argument is ignored; the flag always becomes true.
     */
    public static void requestStop(final boolean unused)
    {
	stopRequested = true;
    }

    public static SerialPortOpener getSerialOpener()
    {
	return serialOpener;
    }

    public static void setSerialOpener(final SerialPortOpener opener)
    {
	serialOpener = opener;
    }

    public static void setSerialServer(final SerialCommsIn s)
    {
	serialServer = s;
    }

    public static SerialCommsIn getSerialServer()
    {
	return serialServer;
    }

    public static SerialConnection getSerialConnection()
    {
	return serialConnection;
    }

    public static void setSerialConnection(final SerialConnection s)
    {
	serialConnection = s;
    }

    /**
     * In "Slave" mode, enabling starts a ServerListenerThread and marks masters as served; any
     * other mode starts a LocalConnectThread. Both threads are daemons, so they do not keep the
     * JVM alive. Disabling interrupts the thread running for the current mode, so it needs an
     * earlier enable in the same mode.
     */
    synchronized final void setRunning(final boolean enable)
    {
	if (enable)
	    {
		if (mode.equals("Slave"))
		    {
			slaveThread = new ServerListenerThread(mode, this, context);
			AppContext.getRunState().setServeMasters(true);
			slaveThread.setDaemon(true);
			slaveThread.start();
		    }
		else
		    {
			masterThread = new LocalConnectThread(mode, this, context);
			masterThread.setDaemon(true);
			masterThread.start();
		    }
	    }
	else
	    {
		if (mode.equals("Slave"))
		    {
			// The slave thread is only signalled here; its reference stays until
			// setItemChecked("servemasters") clears it.
			stopRequested = true;
			slaveThread.interrupt();
		    }
		else
		    {
			masterThread.interrupt();
			masterThread = null;
		    }
	    }
    }

    @Override
    public final void setItemChecked(final String type, 
				     final boolean enable)
    {
	// The enable argument is ignored: matching controls are always unchecked.
	if (type.equals("runslaves"))
	    {
		toolbar.runSimButton.setSelected(false);
		menuBar.getRunSlavesItem().setSelected(false);
	    }
	else if (type.equals("servemasters"))
	    {
		toolbar.serveMastersButton.setSelected(false);
		menuBar.getServeMastersItem().setSelected(false);
		// Resets the stop flag and drops the serial and thread references, so the next
		// setRunning(true) starts from nothing.
		stopRequested = false;
		serialOpener = null;
		serialServer = null;
		slaveThread = null;
		masterThread = null;
	    }
    }

    @Override
    public final void setEditingEnabled(final boolean enable)
    {
    }

    @Override
    public final void setItemEnabled(final String type, 
				     final boolean enable)
    {
	// Only enabling is expected; with assertions off, false would disable both controls.
	assert enable;

	if (type.equals("runslaves"))
	    {
		toolbar.runSimButton.setEnabled(enable);
		menuBar.getRunSlavesItem().setEnabled(enable);
	    }
	else if (type.equals("servemasters"))
	    {
		toolbar.serveMastersButton.setEnabled(enable);
		menuBar.getServeMastersItem().setEnabled(enable);
	    }
    }

    final void repaintFrame()
    {
	// Paints at once on the caller's thread instead of scheduling a repaint.
	this.paint(this.getGraphics());
    }
}
