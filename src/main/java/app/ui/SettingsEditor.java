/*
 * Builds the preferences frame: a row of three tab buttons, a CardLayout panel holding three views
 * made by TreePanelBuilder, and a Close bar that Escape also triggers. The constructor assembles
 * all of this in order, and makeTabBar attaches a listener to each tab button. showSlaveTab and
 * showWindow use currentCard to track and reselect the visible card. The frame is kept in a static
 * field, so getWindow and isWindowVisible refer to the most recently built editor and need one to
 * exist first.
 */
package app.ui;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class SettingsEditor implements HelpRefreshable {
    SettingsEditor(JFrame frame, AppContext ctx) {
	parentFrame = frame;
	context = ctx;
	messages = AppContext.getDefaultBundle();
	JFrame editFrame;
	// The frame does nothing on close by itself, so closing goes through the listener FrameFactory
	// attaches; the frame is also stored in the static window field.
	window = editFrame = FrameFactory.createFrame(this, messages.getString("epreftitle"),
				 null, context);
	String icon = AppContext.getImagePath() + "wings.png";
	// The icon is looked up on the system class loader's classpath, so the image must exist at
	// that path.
	URL w = ClassLoader.getSystemClassLoader().getResource(icon);
	ImageIcon riv = new ImageIcon(w);
	editFrame.setIconImage(riv.getImage());

	mainPanel = GuiFactory.createPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

	makeTabBar();

	// This must come after the frame exists, because the close bar reads the frame's root pane to
	// bind Escape.
	buttonBar = DialogButtonBar.createCloseBar(window, this, false);

	TabPanelFactory.setup(parentFrame, context, window);
	// Outer rows are the slave, register, optional environment (multi-sim only) and misc tab
	// groups, so 4 rows or 3; the inner arrays of 10 are replaced by the factory arrays below.
	Object[][] allTabs = null;
	if (AppContext.isMultiSim()) {
	  allTabs = new Object[4][10];
	} else {
	  allTabs = new Object[3][10];
	}
	int index = 0;
	Object[] t1 = TabPanelFactory.slaveTabs();
	allTabs[index++] = t1;
	Object[] t2 = TabPanelFactory.registerTabs();
	allTabs[index++] = t2;
	if (AppContext.isMultiSim()) {
	  Object[] t4 = TabPanelFactory.envTabs();
	  allTabs[index++] = t4;
	}
	Object[] t3 = TabPanelFactory.miscTabs();
	// Here index is 3 with multi-sim and 2 without, the last row either way, so misc always comes
	// last.
	allTabs[index] = t3;
	slavePanel
	    = new TreePanelBuilder(allTabs, mainPanel, this, window,
					 parentFrame, context);
	slaveView = slavePanel.createMainPanel();
	Object[] tsi = TabPanelFactory.interfaceTabs();
	// A new one-row array is made for each later builder, so earlier builders keep their own
	// arrays.
	allTabs = new Object[1][3];
	allTabs[0] = tsi;
	serverPanel = new TreePanelBuilder(allTabs, mainPanel, this, window,
								parentFrame, context);
	serverView = serverPanel.createMainPanel();
	Object[] tl1 = TabPanelFactory.logTabs();
	allTabs = new Object[1][3];
	allTabs[0] = tl1;
	loggingPanel = new TreePanelBuilder(allTabs, mainPanel, this, window,
				 parentFrame, context);
	loggingView = loggingPanel.createMainPanel();
	cardPanel = new JPanel();

	cardLayout = new CardLayout();
	cardPanel.setLayout(cardLayout);
	// These card names must match the strings used by showWindow, showSlaveTab and currentCard,
	// since views are selected by exact name.
	cardPanel.add(slaveView, "Edit Slave Simulation");
	cardPanel.add(serverView, "Edit Server Interface to Master");
	cardPanel.add(loggingView, "Edit Logging");
	mainPanel.add(tabBar);
	mainPanel.add(cardPanel);
	mainPanel.add(buttonBar);

	Container cp = editFrame.getContentPane();
	cp.add(mainPanel);

	// Packing comes after every panel is added, so the size fits the full content.
	window.pack();
	window.setLocationRelativeTo(parentFrame);

  }

  private void makeTabBar() {
    tabBar = new JPanel();

    slaveTabButton = new JButton(messages.getString("tab1_log"));
    serverTabButton = new JButton(messages.getString("tab2_log"));
    loggingTabButton = new JButton(messages.getString("tab3_log"));

    tabBar.add(slaveTabButton);
    tabBar.add(serverTabButton);
    tabBar.add(loggingTabButton);

    // tab listeners to switch panels
    slaveTabButton.addActionListener(new SlaveTabListener(this));
    serverTabButton.addActionListener(new ServerTabListener(this));
    loggingTabButton.addActionListener(new EditLoggingListener(this));
  }

  /**
   * Returns the frame of the latest editor built, or null before any is built.
   */
  static Window getWindow() {
    return window;
  }

  /**
   * Shows the frame, then selects the first row of the panel whose card matches currentCard; an
   * unmatched name selects nothing.
   */
  final void showWindow(boolean keeptop) {
    window.setVisible(true);
    if (currentCard.equals("Edit Slave Simulation")) {
      slavePanel.selectFirstRow();
    } else if (currentCard.equals("Edit Server Interface to Master")) {
      serverPanel.selectFirstRow();
    } else if (currentCard.equals("Edit Logging")) {
      loggingPanel.selectFirstRow();
    }
  }

  final void updatePanels() {
    slavePanel.updateValues();
    serverPanel.updateValues();
  }

  /**
   * Return dialog status.
   */
  public static boolean isWindowVisible() {
    return window.isVisible();
  }

  /**
   * Example: isMultiSim false sets extra to 1, giving 9 rows; otherwise 10.
   */
  public final int getNumRows() {
    int extra = 0;
    if (!AppContext.isMultiSim()) {
      // one row fewer without the extended version
      extra = 1;
    }
    return 10 - extra;
  }

  /**
   * Records the slave card as current so a later showWindow reselects in it, then shows that card
   * and selects the given row.
   */
  final void showSlaveTab(int row) {
    currentCard = "Edit Slave Simulation";
    slaveTabButton.requestFocusInWindow();
    cardLayout.show(cardPanel, "Edit Slave Simulation");
    slavePanel.selectRow(row);
  }

  @Override
  public final void refreshAll() {
    slavePanel.validateLeaves();
    serverPanel.validateLeaves();
    loggingPanel.validateLeaves();
  }

  @Override
  public final String getHelpUrl() {
    return null;
  }

  private JFrame parentFrame;
  private AppContext context;
  private ResourceBundle messages;
  /**
   * This field is static and shared, so each new editor overwrites it.
   */
  private static Window window;
  private DialogButtonBar buttonBar;
  private JPanel tabBar;
  final JPanel cardPanel;
  final CardLayout cardLayout;
  private TreePanelBuilder slavePanel;
  private TreePanelBuilder serverPanel;
  private TreePanelBuilder loggingPanel;
  private JPanel slaveView;
  private JPanel serverView;
  private JPanel loggingView;
  private JButton slaveTabButton;
  private JButton serverTabButton;
  private JButton loggingTabButton;
  /**
   * The slave card is also the first one added, so it is the card CardLayout shows at first.
   */
  String currentCard = "Edit Slave Simulation";
  private JPanel mainPanel;
}
