/*
 * Builds the panel for adding a slave by its unit ID and, when several slaves are simulated,
 * giving it a name. Typing an ID enables the Add button and the name field. Moving focus into the
 * name field parses the ID and, in multi-sim mode, fills in the stored name of a known ID.
 * Listener objects on the OK button and on Enter in each field receive this panel; parseSlaveId,
 * isDuplicate and saveSlaveName are package-visible for such callers. In single-slave mode,
 * refresh and restoreEditing keep the panel locked while a slave is selected.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.error.OutOfRangeException;
import app.model.SlaveList;
import app.model.RunState;
import app.model.ModbusSettings;
import app.tasks.RunStatePropertyChangeListener;
import app.tasks.SlaveButtonListener;

public final class AddSlavePanel extends BasePanel implements RunStateTarget,
        FocusListener, PropertyChangeListener {

    private JLabel slaveNameLabel;
    JTextField slaveNameField;
    private JLabel slaveIdLabel;
    JTextField slaveIdField;
    private ActionListener slaveListener;
    private ActionListener slaveIdActionListener;
    private ActionListener slaveNameActionListener;
    /**
     * Supplies the pieces of validation messages, the "slave[" prefix and the "dup" text, while
     * uiBundle supplies labels and tooltips.
     */
    ResourceBundle configBundle;
    private ResourceBundle uiBundle;
    private String helpPage = "addslave.html";

    AddSlavePanel(JFrame f, String pname, String bname, Window w, AppContext t) {
        super(pname, bname, w, t);

        configBundle = AppContext.getBundle();
        uiBundle = AppContext.getDefaultBundle();
        slaveIdLabel = new JLabel(uiBundle.getString("slaveid_lab"));
        slaveIdField = GuiFactory.createTextField(10,
                "", slaveIdLabel, uiBundle.getString("addslave_tp"),
                83, null);
        slaveIdField.setName("SLAVEID");

        Dimension size = new Dimension(140, 18);

        // The name field exists only in multi-sim mode and starts disabled; onInputChanged and
        // loadSlaveName enable it once an ID is present.
        if (AppContext.isMultiSim()) {
            slaveNameLabel = new JLabel(uiBundle.getString("slavename_lab"));
            slaveNameField = GuiFactory.createTextField(15, "",
                    slaveNameLabel, uiBundle.getString("addslavename_tp"), 78, null);
            slaveNameField.setName("SLAVENAME");
            slaveNameField.setPreferredSize(size);
            slaveNameField.setEnabled(false);
            slaveNameLabel.setEnabled(false);
        }

        // OK runs SlaveAddListener, Enter in the ID field runs SlaveDialogOkListener, and Enter in
        // the name field runs ValidateSlaveNameAction. Focus entering the name field reaches
        // focusGained, which loads an existing name.
        slaveListener = new SlaveAddListener(this, t);
        slaveIdActionListener = new SlaveDialogOkListener(this);
        slaveNameActionListener = new ValidateSlaveNameAction(this, t);

        buttonBar.addOkListener(slaveListener);
        slaveIdField.addActionListener(slaveIdActionListener);

        if (AppContext.isMultiSim()) {
            slaveNameField.addActionListener(slaveNameActionListener);
            slaveNameField.addFocusListener(this);
        }

        // Both text fields share the panel's one document listener, so edits in either reach the
        // same handler.
        slaveIdField.getDocument().addDocumentListener(documentListener);

        if (AppContext.isMultiSim()) {
            slaveNameField.getDocument().addDocumentListener(documentListener);
        }

        JPanel bpan = GuiFactory.createMarginPanel(10);
        GridBagLayout bg0 = new GridBagLayout(); // top-level panel layout
        GridBagConstraints c = new GridBagConstraints();
        bpan.setLayout(bg0);

        // Single-slave mode puts the ID label and field side by side, anchored at the top.
        // Multi-sim mode adds a second row for the name, and that row's 0.9 vertical weight takes
        // the spare height.
        if (!AppContext.isMultiSim()) {
            GuiFactory.setFieldConstraints(c, 0, 0, 0, 1, 1,
                    0.5, 0.5, 5, 5,
                    GridBagConstraints.PAGE_START);
            bg0.setConstraints(slaveIdLabel, c);
            GuiFactory.setFieldConstraints(c, 1, 0, 0, 1, 1,
                    0.5, 0.5, 5, 5,
                    GridBagConstraints.PAGE_START);
            bg0.setConstraints(slaveIdField, c);
        } else {
            GuiFactory.setConstraints(c, 0, 0, 0, 1, 1,
                    0.0, 0.0, 5, 5);
            bg0.setConstraints(slaveIdLabel, c);
            GuiFactory.setConstraints(c, 1, 0, 0, 1, 1,
                    0.0, 0.0, 5, 5);
            bg0.setConstraints(slaveIdField, c);
            GuiFactory.setConstraints(c, 0, 1, 0, 1, 1,
                    0.0, 0.9, 5, 5);
            bg0.setConstraints(slaveNameLabel, c);
            GuiFactory.setConstraints(c, 1, 1, 0, 1, 1,
                    0.0, 0.9, 5, 5);
            bg0.setConstraints(slaveNameField, c);
            bpan.add(slaveNameLabel);
            bpan.add(slaveNameField);
        }

        bpan.add(slaveIdLabel);
        bpan.add(slaveIdField);

        add(bpan, BorderLayout.NORTH);
        add(buttonBar, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        // Every mode subscribes to run-state changes and registers for "loadallitems" events,
        // which propertyChange handles. Only single-slave mode also listens to slave-list changes.
        RunState.subscribe(new RunStatePropertyChangeListener(this, AppContext.getMasterModel(), t));

        if (!AppContext.isMultiSim()) {
            SlaveList.addChangeListener(
                    new SlaveButtonListener(this, null, 2, AppContext.getMasterModel(), t));
        }

        SlaveList.addNamedChangeListener("loadallitems", this);
    }

    /**
     * Trims the ID text and parses it with ConfigValidator.parseUnitId. If the validator rejects
     * the text, its exception is rethrown with a prefix: for input " 7x " the message is the
     * bundle's "slave[" text, then "7x]: ", then the validator's own message.
     */
    final short parseSlaveId() throws OutOfRangeException {
        String slaveId = slaveIdField.getText().trim();
        String prefixMsg = configBundle.getString("slave[") + slaveId + "]: ";
        String errMsg;
        try {
            return ConfigValidator.parseUnitId(slaveId);
        } catch (OutOfRangeException oore) {
            errMsg = oore.getMessage();
            throw new OutOfRangeException(prefixMsg + errMsg);
        }
    }

    /**
     * In single-slave mode a known ID is an error thrown with the "dup" text. In multi-sim mode
     * true is returned instead, which lets loadSlaveName fill in the existing name.
     */
    boolean isDuplicate(short slaveId) throws OutOfRangeException {
        String prefixMsg = configBundle.getString("slave[") + slaveId + "]: ";
        String dupMsg = configBundle.getString("dup");
        boolean isDuplicate = ConfigValidator.isKnownSlave(slaveId);

        if (isDuplicate && !AppContext.isMultiSim()) {
            throw new OutOfRangeException(prefixMsg + dupMsg);
        }
        return isDuplicate;
    }

    /**
     * A bad ID, or a duplicate in single-slave mode, is shown on this panel's status bar and the
     * name field is not enabled. In multi-sim mode a valid ID enables the name field, and a known
     * ID also loads its stored name.
     */
    final void loadSlaveName() {
        try {
            short slaveId = parseSlaveId();
            boolean isDuplicate = isDuplicate(slaveId);
            if (AppContext.isMultiSim()) {
                if (isDuplicate) {
                    String name = SlaveList.getSlaveName(
                            String.valueOf(slaveId));
                    slaveNameField.setText(name);
                }
                slaveNameField.setEnabled(true);
                slaveNameLabel.setEnabled(true);
            }
        } catch (OutOfRangeException oore) {
            statusBar.showError(oore.getMessage());
        } finally {
            // The application status bar from AppContext is cleared on every path, including after
            // an error was shown on the panel's own bar.
            AppContext.getStatusBar().clear();
        }
    }

    @Override
    public void setItemChecked(String label, boolean b) {
    }

    @Override
    public void setItemEnabled(String label, boolean b) {
    }

    /**
     * When enabled, the ID field starts empty. When disabled, it shows the slave ID of the first
     * entry in the SlaveList settings, cast to ModbusSettings.
     */
    @Override
    public void setEditingEnabled(boolean enabled) {

        if (enabled) {
            slaveIdField.setText("");
        } else {
            slaveIdField.setText(String.valueOf(
                    ((ModbusSettings) SlaveList.getSettings()
                    .get(0)).getSlaveId()));
        }
        setItemsEnabled(enabled, 0);
        // The conditional yields false for both values: true gives !true and false gives itself,
        // so the Add button ends up disabled after every call.
        buttonBar.setButtonEnabled(1, 
                (enabled == true) ? (boolean)(!enabled) : enabled);
    }

    @Override
    public final String getHelpUrl() {
        return helpPage;
    }

    @Override
    public void refresh() {
        // In single-slave mode a selected slave keeps the inputs and the Add button disabled, and
        // the fields are not reset.
        if (!AppContext.isMultiSim() && !SlaveList.getSelectedName().equals("")) {
            setItemsEnabled(false, 0);
            buttonBar.setButtonEnabled(1, false);
            return;
        }
        slaveIdField.setText("");
        if (AppContext.isMultiSim()) {
            slaveNameField.setText("");
            slaveNameField.setEnabled(false);
            statusBar.clear();
        }
        buttonBar.setButtonEnabled(1, false);
    }

    /**
     * The int argument is ignored. The name field follows enabled only while the ID or the name
     * has text; with both empty it stays disabled even when enabled is true.
     */
    @Override
    public void setItemsEnabled(boolean enabled, int dummy) {
        slaveIdField.setEnabled(enabled);
        slaveIdLabel.setEnabled(enabled);
        if (AppContext.isMultiSim()) {
            String value1 = slaveIdField.getText().trim();
            String value2 = slaveNameField.getText().trim();

            if (value1.equals("") && value2.equals("")) {
                slaveNameField.setEnabled(false);
                slaveNameLabel.setEnabled(false);
            } else {
                slaveNameField.setEnabled(enabled);
                slaveNameLabel.setEnabled(enabled);
            }
        }
    }

    /**
     * Any ID text enables Add and the name field. Once the ID is cleared, single-slave mode
     * disables Add. Multi-sim mode leaves everything as it is while a name is present; otherwise
     * it moves focus back to the ID field and disables the name field and Add.
     */
    @Override
    public void onInputChanged() {
        String value1 = slaveIdField.getText().trim();

        if (!value1.equals("")) {
            statusBar.clear();
            if (AppContext.isMultiSim()) {
                slaveNameField.setEnabled(true);
                slaveNameLabel.setEnabled(true);
            }
            buttonBar.setButtonEnabled(1, true);
        } else {
            statusBar.clear();
            if (!AppContext.isMultiSim()) {
                buttonBar.setButtonEnabled(1, false);
            } else {
                String name = slaveNameField.getText();
                if (name.equals("")) {
                    slaveIdField.requestFocusInWindow();
                    slaveNameField.setEnabled(false);
                    slaveNameLabel.setEnabled(false);
                    buttonBar.setButtonEnabled(1, false);
                }
            }
        }
    }

    /**
     * Applies the same single-slave lock as refresh. Otherwise Add is enabled when either field
     * has text; in single-slave mode value2 is "", so only the ID counts.
     */
    @Override
    public void restoreEditing() {

        if (!AppContext.isMultiSim() && !SlaveList.getSelectedName().equals("")) {
            setItemsEnabled(false, 0);
            buttonBar.setButtonEnabled(1, false);
            return;
        }

        String value1 = slaveIdField.getText().trim();
        String value2 = ((AppContext.isMultiSim())
                ? slaveNameField.getText().trim() : "");

        if (value1.equals("") && value2.equals("")) {
            buttonBar.setButtonEnabled(1, false);
        } else {
            statusBar.clear();
            buttonBar.setButtonEnabled(1, true);
        }
    }

    @Override
    public void focusGained(FocusEvent event) {
        loadSlaveName();
    }

    @Override
    public void focusLost(FocusEvent event) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        // On a "loadallitems" event in multi-sim mode, reloads the name for the ID currently
        // typed. An ID that does not parse is ignored, and an ID the model does not contain leaves
        // the name field alone.
        if (name.equals("loadallitems") && AppContext.isMultiSim()) {
            String slaveStr = slaveIdField.getText().trim();
            SlaveList model = AppContext.getMasterModel();
            short slaveId;
            try {
                slaveId = ConfigValidator.parseUnitId(slaveStr);
            } catch (OutOfRangeException e) {
                return;
            }
            if (model.contains(slaveStr)) {
                String name2 = SlaveList.getSlaveName(slaveStr);
                // Writing only when the stored name differs avoids firing the field's document
                // listener for an unchanged value.
                if (!name2.equals(slaveNameField.getText().trim())) {
                    slaveNameField.setText(name2);
                }
            }
        }
    }

    // Stores the entered name for the slave; an existing slave may not get its current name again.
    void saveSlaveName(boolean isDuplicate, String slaveId) throws OutOfRangeException {
        // The trimmed name is passed through ConfigValidator.validateDescription, and that result
        // is what gets compared and stored. The error text joins the "slave[" text, the ID, "]
        // with name [", the name and the "dup" text.
        SlaveList model = AppContext.getMasterModel();
        String name = ConfigValidator.validateDescription(slaveNameField.getText().trim());
        if (isDuplicate && SlaveList.getSlaveName(slaveId).equals(name)) {
            throw new OutOfRangeException(configBundle.getString("slave[") + slaveId
                    + "] with name [" + name + configBundle.getString("dup"));
        }
        model.setSlaveName(slaveId, name);
    }
}
