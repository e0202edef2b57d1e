/*
 * Builds arrays of header and panel objects, one array per group of tabs in the settings window.
 * setup must run first: every tab method reads the frame, window, context and message bundle from
 * the static fields it fills, and a null bundle makes getString fail. Each array starts with one
 * or two HeaderPanel entries whose intro text is wrapped in an HTML paragraph, followed by the
 * panels. Each call constructs fresh panels, and panels such as AddSlavePanel subscribe listeners
 * in their constructors, so repeated calls register those listeners again.
 */
package app.ui;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import app.model.SlaveList;

final class TabPanelFactory {

    private static JFrame frame;
    private static AppContext config;
    private static ResourceBundle messages;
    private static Window window;

    static void setup(JFrame frame, AppContext config, Window window) {
        TabPanelFactory.frame = frame;
        TabPanelFactory.config = config;
        // The bundle comes from AppContext rather than a parameter, so setup also fixes which UI
        // messages every later tab method uses.
        TabPanelFactory.messages = AppContext.getDefaultBundle();
        TabPanelFactory.window = window;
    }

    static Object[] interfaceTabs() {
        String helpLabel = "";
        InterfacePanel interfacePanel = new InterfacePanel(frame,
                messages.getString("leaf_interface"), "Apply", window,
                config);

        Object[] rv;
        // Multi-sim mode adds the slave-selection sentence to the intro and appends a table panel
        // of connected slaves over the master SlaveList model. Single-slave mode returns only the
        // two headers and the interface panel.
        if (AppContext.isMultiSim()) {
            String introText = "<html><p>" + messages.getString(
                    "interfaceintro") + messages.getString(
                    "interfaceintro_slavesel") + "</p></html> ";
            final SlaveList entryStore = AppContext.getMasterModel();
            String helpPage = "editslavesconnectedleaf.html";
            SlavesConnectedTableModel t = new SlavesConnectedTableModel(frame, config);
            SlavesConnectedTable m = new SlavesConnectedTable(t, frame, entryStore, config);
            EntryTablePanel slavesPanel = new EntryTablePanel(frame,
                    messages.getString("leaf_slavesconnected"), "Apply", window,
                    m, helpPage, false, config);
            rv = new Object[]{new HeaderPanel("Edit", helpLabel),
                new HeaderPanel(messages.getString("branch_interface"),
                introText), interfacePanel, slavesPanel};
        } else {
            String introText = "<html><p>" + messages.getString("interfaceintro")
                    + "</p></html> ";
            rv = new Object[]{new HeaderPanel("Edit", helpLabel),
                new HeaderPanel(messages.getString("branch_interface"),
                introText), interfacePanel};
        }
        return rv;
    }

    /**
     * Has the same shape as the single-slave interface group: the "Edit" header, a branch header
     * with the log intro, and one settings panel.
     */
    static Object[] logTabs() {
        String helpLabel = "";
        Object[] rv;
        LogSettingsPanel logSettingsPanel = new LogSettingsPanel(
                frame, 
                messages.getString("leaf_log"), 
                "Apply", 
                window, 
                config);
        String introText = "<html><p>" + messages.getString("logintro")
                + "</p></html> ";
        rv = new Object[]{new HeaderPanel("Edit", helpLabel),
            new HeaderPanel(messages.getString("branch_log"), introText),
                logSettingsPanel};
        return rv;
    }

    /**
     * Builds the add and delete slave panels, a delete-all panel only in multi-sim mode, and two
     * table panels, for address mapping and big values, that share the master SlaveList model.
     */
    static Object[] slaveTabs() {
        String helpLabel = "";
        String introText = "<html><p>" + messages.getString("slavesintro")
                + "</p></html>";
        AddSlavePanel slPanel = new AddSlavePanel(frame,
                messages.getString("leaf_addslave"), "Add", window,
                config);
        SlaveDeletePanel deletePanel = new SlaveDeletePanel(frame,
                messages.getString("leaf_delslave"), "Delete", window,
                config);
        // Stays null in single-slave mode; the else branch leaves it out of the array, so no null
        // element is returned.
        DeleteAllSlavesPanel extendedSlavePanel = null;
        if (AppContext.isMultiSim()) {
            extendedSlavePanel = new DeleteAllSlavesPanel(frame,
                    messages.getString("leaf_delallslave"), "Delete", window,
                    config);
        }
        final SlaveList entryStore = AppContext.getMasterModel();
        
        String addrHelpPage = "mapaddr.html";
        // Each table panel pairs a fresh table model with a table over the shared entryStore, and
        // has its own help page.
        AddrMapTableModel m = new AddrMapTableModel(frame, config);
        AddressMappingTable addrMapTable = new AddressMappingTable(m, frame, entryStore, config);
        EntryTablePanel addMappedPanel = new EntryTablePanel(frame,
                messages.getString("leaf_addmap"), "Apply", window,
                addrMapTable, addrHelpPage, true, config);
        String addr2HelpPage = "32-64bit.html";
        BigValueTableModel m2 = new BigValueTableModel(frame, config);
        BigValueTable bigValueTable = new BigValueTable(m2, frame, entryStore, config);
        EntryTablePanel bigValuePanel = new EntryTablePanel(frame, 
                messages.getString("leaf_bigval"), "Apply", window,
                bigValueTable, addr2HelpPage, true, config);
                Object[] rv;
        // The multi-sim array has seven entries and the single-slave array six. The delete-all
        // panel sits between delete and address mapping.
        if (AppContext.isMultiSim()) {
            rv = new Object[]{new HeaderPanel("Edit", helpLabel),
                new HeaderPanel(messages.getString("branch_slaves"),
                introText), slPanel, deletePanel, extendedSlavePanel,
                addMappedPanel, bigValuePanel};
        } else {
            rv = new Object[]{new HeaderPanel("Edit", helpLabel),
                new HeaderPanel(messages.getString("branch_slaves"),
                introText), slPanel, deletePanel, addMappedPanel, bigValuePanel};
        }
        return rv;
    }

    /**
     * Unlike the interface, log and slave groups, this group and the next two begin with a single
     * branch header and no "Edit" header.
     */
    static Object[] registerTabs() {
        String introText = "<html><p>" + messages.getString("aslaveintro")
                + "</p></html> ";
        AddRegPanel arPanel = new AddRegPanel(frame, messages.getString("leaf_addreg"),
                "Add", window, config);
        DeleteRegisterPanel delRegPanel = new DeleteRegisterPanel(frame,
                messages.getString("leaf_delreg"), "Delete", window, config);
        DeleteAllRegsPanel delallregPanel = new DeleteAllRegsPanel(frame,
                messages.getString("leaf_delallreg"), "Delete", window, config);
        RegexEditPanel regExprPanel = new RegexEditPanel(frame,
                messages.getString("leaf_editregexpr"), "Apply", window, config);
        return new Object[]{new HeaderPanel(messages.getString("branch_aslave"),
                    introText), arPanel, delRegPanel, delallregPanel, regExprPanel};
    }

    /**
     * Returns one header and four panels: add, delete, delete-all and expression edit.
     * DeleteAllEnvPanel registers its own list and run-state listeners when constructed.
     */
    static Object[] envTabs() {
        String introText = "<html><p>" + messages.getString("envintro")
                + "</p></html> ";
        AddEnvPanel addEnvPanel = new AddEnvPanel(frame, messages.getString("leaf_addereg"),
                "Add", window, config);
        DeleteEnvPanel deleteEnvPanel = new DeleteEnvPanel(frame, messages.getString("leaf_delereg"),
                "Delete", window, config);
        DeleteAllEnvPanel delallregPanel = new DeleteAllEnvPanel(frame, messages.getString("leaf_delallereg"),
                "Delete", window, config);
        EditEnvExprPanel regExprPanel = new EditEnvExprPanel(frame,
                messages.getString("leaf_editeregexpr"), "Apply", window, config);
        return new Object[]{new HeaderPanel(
                    messages.getString("branch_env"), introText), addEnvPanel,
                    deleteEnvPanel, delallregPanel, regExprPanel};
    }

    /**
     * Returns one header followed by the cycle-interval panel and the simulator-name panel.
     */
    static Object[] miscTabs() {
        String introText = "<html><p>" + messages.getString("editmiscintro")
                + "</p></html> ";
        EditCycleIntervalPanel runPanel = new EditCycleIntervalPanel(frame, messages.getString("leaf_run"),
                "Apply", window, config);
        SimNamePanel simnamePanel = new SimNamePanel(frame,
                messages.getString("leaf_simname"), "Apply", window, config);
        return new Object[]{new HeaderPanel(
                    messages.getString("branch_misc"), introText), runPanel,
                    simnamePanel};
    }
}
