/*
 * Provides a panel for choosing a slave and one of its registers and editing that register's
 * expression text. Choosing a slave reloads the register combo from SlaveData; refresh looks up
 * the selected register into currentRegister and shows its expression. Button index 1 of the
 * button bar is enabled only while the trimmed text differs from the stored expression. Listeners
 * registered in the constructor on the slave list, the register list and the run state call back
 * into showSelection and the enable methods.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import app.error.LookupException;
import app.model.SlaveList;
import app.model.RunState;
import app.model.Register;
import app.model.SlaveData;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;

/**
 * Panel for editing the expression of a register.
 */
@SuppressWarnings("serial")
public class RegexEditPanel extends BasePanel {
    /**
     * Help page name returned by getHelpUrl.
     */
    private String helpFile = "editregexpr.html";
    private JLabel slaveIdLabel;
    /**
     * The combos and text area are package-visible because the listeners created in the
     * constructor read them.
     */
    JComboBox slaveCombo;
    private JLabel regAddressLabel;
    JComboBox regCombo;
    JTextArea exprTextArea;

    private JScrollPane scrollPane;
    private JLabel regStatusLabel;
    private ResourceBundle bundle;
    private ActionListener editListener;
    private SlaveList settings = AppContext.getMasterModel();
    /**
     * Register whose expression is on screen; it stays null until refresh first loads a selected
     * register and is the baseline for deciding whether the text was changed.
     */
    Register currentRegister;
    /**
     * Preferred sizes in pixels: 300 by 80 for the text area's scroll pane, 140 by 18 for each
     * combo.
     */
    private Dimension textAreaSize = new Dimension(300, 80);
    private Dimension comboSize = new Dimension(140, 18);

    /**
     * Constructor.
     * @param parent the parent frame.
     * @param title the title for the panel
     * @param name the panel's component name.
     * @param owner frame containing the panel.
     */
    RegexEditPanel(JFrame parent, String title, String name, Window owner, AppContext context) {
        super(title, name, owner, context);

        bundle = AppContext.getDefaultBundle();

        regStatusLabel = new JLabel(bundle.getString("reg_stat"));
        regStatusLabel.setDisplayedMnemonic(KeyEvent.VK_E);
        // Five rows by thirty columns, wrapping at word boundaries; the document listener reacts
        // to every edit of the text.
        exprTextArea = new JTextArea("", 5, 30);
        exprTextArea.setLineWrap(true);
        exprTextArea.setWrapStyleWord(true);
        exprTextArea.getDocument().addDocumentListener(documentListener);
        exprTextArea.setToolTipText(bundle.getString("exprreg_tp"));
        scrollPane = new JScrollPane(exprTextArea);
        // Passing a copy keeps later size changes on the scroll pane from altering textAreaSize.
        scrollPane.setPreferredSize(new Dimension(textAreaSize));
        // An always-shown vertical scroll bar keeps the viewport width fixed whether or not the
        // text overflows.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        regStatusLabel.setLabelFor(exprTextArea);

        slaveIdLabel = new JLabel(bundle.getString("slaveid_lab"));
        slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null,
                                               slaveIdLabel,
                                               bundle.getString("seledit_tp"), KeyEvent.VK_S,
                                               null);
        slaveCombo.setPreferredSize(comboSize);

        editListener = new RegExprApplyListener(this);
        buttonBar.addOkListener(editListener);
        // Button index 1 starts disabled until an edit makes the text differ from the stored
        // expression.
        buttonBar.setButtonEnabled(1, false);

        regAddressLabel = new JLabel(bundle.getString("regaddr_lab"));
        regCombo = GuiFactory.createComboBox("regs", null, -1, null,
                                             regAddressLabel,
                                             bundle.getString("selregedit_tp"), KeyEvent.VK_R,
                                             null);
        regCombo.setPreferredSize(comboSize);

        slaveCombo.addActionListener(new RegExprSlaveComboListener(this, this, slaveCombo, AppContext.getMasterModel(), statusBar));

        regCombo.addActionListener(new RegExprRegisterComboListener(this, this, regCombo, AppContext.getSlaveModel(), statusBar));

        // Lay out the panel.

        JPanel panel = GuiFactory.createPanel();
        GridBagLayout gbLayout = new GridBagLayout();
        GridBagConstraints gbConstraints = new GridBagConstraints();
        panel.setLayout(gbLayout);

        Insets i00 = new Insets(3, 0, 5, 0);
        Insets i10 = new Insets(0, 0, 20, 0);
        Insets i20 = new Insets(0, 20, 5, 0);
        Insets i40 = new Insets(0, 0, 5, 0);

        // GridBagLayout.setConstraints copies the constraints object, so reusing gbConstraints for
        // every component is correct as long as each set call follows its setInsetConstraints
        // call.
        GuiFactory.setInsetConstraints(gbConstraints, 0, 0, 0, 1, 1, 0, 0, 5,
                                       5, i00);
        gbLayout.setConstraints(slaveIdLabel, gbConstraints);
        GuiFactory.setInsetConstraints(gbConstraints, 1, 0, 0, 1, 1, 0, 0, 5,
                                       5, i00);
        gbLayout.setConstraints(slaveCombo, gbConstraints);
        GuiFactory.setInsetConstraints(gbConstraints, 0, 1, 0, 1, 1, 0, 0, 5,
                                       5, i10);
        gbLayout.setConstraints(regAddressLabel, gbConstraints);
        GuiFactory.setInsetConstraints(gbConstraints, 1, 1, 0, 1, 1, 0, 0, 5,
                                       5, i10);
        gbLayout.setConstraints(regCombo, gbConstraints);
        GuiFactory.setInsetConstraints(gbConstraints, 0, 2, 0, 1, 1, 0, .9, 5,
                                       5, i20);
        gbLayout.setConstraints(regStatusLabel, gbConstraints);
        GuiFactory.setInsetConstraints(gbConstraints, 1, 2, 0, 3, 1, 0, .9, 5,
                                       5, i40);
        gbLayout.setConstraints(scrollPane, gbConstraints);

        panel.add(slaveIdLabel);
        panel.add(slaveCombo);
        panel.add(regAddressLabel);
        panel.add(regCombo);
        panel.add(regStatusLabel);
        panel.add(scrollPane);
        this.add(panel, BorderLayout.NORTH);
        add(buttonBar, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        // The slave combo starts disabled, and setItemsEnabled and setListEnabled re-enable it
        // only when AppContext.isMultiSim() is true.
        slaveCombo.setEnabled(false);
        slaveIdLabel.setEnabled(false);

        // Disable until registers have been loaded.
        setControlsEnabled(false);

        // Register for changes to the slave list
        SlaveList.addChangeListener(
            new ComboBoxListPropertyChangeListener(this, slaveCombo, context, settings));
        // Register for changes to the register list
        SlaveData.addChangeListener(
            new ComboBoxListPropertyChangeListener(this, regCombo, context, AppContext.getSlaveModel()));
        // Register for change events when the run state is changed
        RunState.subscribe(new RunStatePropertyChangeListener(this, AppContext.getMasterModel(), context));

    }

    /* Returns the helpfile for this dialog. */
    @Override
    public final String getHelpUrl() {
        return helpFile;
    }

    @Override
    public final void refresh() {
        // Combo items are numeric text, so both names are parsed back to numbers for the lookup;
        // the slave name must be set whenever a register is selected.
        String slaveName = (String) slaveCombo.getSelectedItem();
        String regName = (String) regCombo.getSelectedItem();
        int regIndex = regCombo.getSelectedIndex();
        // Only a real register selection loads a register; with none, the text is simply cleared.
        if (regName != null && regIndex != -1) {
            try {
                currentRegister =
                    SlaveData.getSlaveRegister(Integer.parseInt(regName), Short.parseShort(slaveName));
            } catch (LookupException e) {
                // With assertions disabled a failed lookup leaves currentRegister at its previous
                // value.
                assert false;
            }
            if (!currentRegister.hasExpression()) {
                exprTextArea.setText("");
            } else {
                exprTextArea.setText(currentRegister.getExpression());
            }
        } else {
            exprTextArea.setText("");
        }
        // Right after loading, the text matches the stored expression, so restoreEditing normally
        // leaves button index 1 disabled.
        restoreEditing();
    }

    @Override
    public final void disableEditing() {
        buttonBar.setButtonEnabled(1, false);
    }

    @Override
    public final void restoreEditing() {
        String oldExpr = "";
        String newExpr = exprTextArea.getText().trim();
        // With no registers at all there is nothing to apply, so button index 1 stays off.
        if (SlaveData.getRegisterCount() == 0) {
            buttonBar.setButtonEnabled(1, false);
            return;
        }

        // A missing register or one without an expression counts as "", so text of only spaces
        // leaves the button off; stored "a+1" against text " a+1 " trims to equal and stays
        // disabled, while "a+2" enables it.
        if (currentRegister != null && currentRegister.hasExpression()) {
            oldExpr = currentRegister.getExpression();
        }
        if (newExpr.equals(oldExpr)) {
            buttonBar.setButtonEnabled(1, false);
            return;
        }
        buttonBar.setButtonEnabled(1, true);
    }

    @Override
    public final void onInputChanged() {
        // Same rule as restoreEditing, but it also clears the status bar and tests the combo's
        // item count rather than SlaveData's register count.
        String oldExpr = "";
        String newExpr = exprTextArea.getText().trim();
        statusBar.clear();
        if (regCombo.getItemCount() == 0) {
            buttonBar.setButtonEnabled(1, false);
            return;
        }
        if (currentRegister != null && currentRegister.hasExpression()) {
            oldExpr = currentRegister.getExpression();
        }
        if (newExpr.equals(oldExpr)) {
            buttonBar.setButtonEnabled(1, false);
            return;
        }
        buttonBar.setButtonEnabled(1, true);
    }

    @Override
    public final void setItemsEnabled(boolean e, int currentTab) {
        // Tab 0 touches only the slave combo, tab 1 only the register controls, tab 2 both,
        // keeping the register controls off while the combo is empty; other tab values do nothing.
        switch (currentTab) {
        case 0:
            if (AppContext.isMultiSim()) {
                slaveCombo.setEnabled(e);
                slaveIdLabel.setEnabled(e);
            }
            break;
        case 1:
            setControlsEnabled(e);
            break;
        case 2:
            if (AppContext.isMultiSim()) {
                slaveCombo.setEnabled(e);
                slaveIdLabel.setEnabled(e);
            }
            if (regCombo.getItemCount() == 0) {
                setControlsEnabled(false);
            } else {
                setControlsEnabled(e);
            }
            break;
        default:
            break;
        }
    }


    @Override
    public final void setListEnabled(boolean e, JComponent component) {
        // Names other than "slaves", "regs" and "panel" are silently ignored here, unlike
        // showSelection.
        String componentName = component.getName();
        if (componentName.equals("slaves")) {
            if (AppContext.isMultiSim()) {
                slaveCombo.setEnabled(e);
                slaveIdLabel.setEnabled(e);
            }
        } else if (componentName.equals("regs")) {
            setControlsEnabled(e);
        } else if (componentName.equals("panel")) {
            if (AppContext.isMultiSim()) {
                slaveCombo.setEnabled(e);
                slaveIdLabel.setEnabled(e);
            }
            setControlsEnabled(e);
        }
    }

    @Override
    public final void showSelection(JComponent component) {
        String componentName = component.getName();
        // A new slave selection clears the register combo and text before reloading, so stale
        // registers never stay listed.
        if (componentName.equals("slaves")) {
            // Reload the list of registers for the slave.
            regCombo.removeAllItems();
            exprTextArea.setText("");
            repaint();
            revalidate();
            assert SlaveData.getSlaveCount() == SlaveList.count();
            // After the last slave is deleted the controls are disabled; loadRegisters then adds
            // nothing and returns false, so they stay disabled below.
            if (SlaveData.getSlaveCount() == 0) {
                // We've deleted the last slave
                assert slaveCombo.getItemCount() == 0;
                assert SlaveData.getRegisterCount() == 0;
                setControlsEnabled(false);
                restoreEditing();
            }
            boolean regsLoaded = loadRegisters();
            // Controls enable only when at least one register was added and neither slaves nor
            // masters are busy.
            if (regsLoaded == true && !AppContext.getRunState().isSlavesBusy()
                    && !AppContext.getRunState().isMastersBusy()) {
                setControlsEnabled(true);
            } else {
                setControlsEnabled(false);
            }
            restoreEditing();
        } else if (componentName.equals("regs")) {
        } else {
            throw new IllegalArgumentException("unknown :" + componentName);
        }
    }

    /** Enables or disable the top-level controls according to the value of <B>enable</B>.
     *
     * @param enable True if enabling, false if disabling. */
    private void setControlsEnabled( boolean enable) {
        // The slave combo and its label are not touched here, so they keep their own multi-sim
        // rule.
        regCombo.setEnabled(enable);
        regAddressLabel.setEnabled(enable);
        regStatusLabel.setEnabled(enable);
        exprTextArea.setEnabled(enable);
    }

    /**
     * Adds each register's address as decimal text, for example address 40 becomes "40", which
     * refresh later parses back with Integer.parseInt; returns true only if at least one item was
     * added.
     */
    private boolean loadRegisters() {
        boolean registers = false;
        int numRegs = SlaveData.getRegisterCount();
        for (int reg = 0; reg < numRegs; reg++) {
            regCombo.addItem(String.valueOf(SlaveData.getRegisterChecked(reg).getAddress()));
            registers = true;
        }
        repaint();
        revalidate();
        return registers;
    }


    /**
     * Compares the untrimmed text with the stored expression, so trailing spaces count as a
     * change; a null stored expression makes equals return false and the result true.
     */
    static boolean isExprChanged(String text, Register register) {
        String value = register.getExpression();
        if (text.equals(value)) {
            return false;
        } else {
            return true;
        }
    }
}
