package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import app.model.SlaveList;
import app.model.RunState;
import app.model.Register;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;
import uk.co.norrotec.modbus.ModbusError;
import app.error.LookupException;
import app.model.SlaveData;

/**
 * Add Reg Panel to get the details from the user
 */
public final class AddRegPanel extends BasePanel {
	/** Default resource bundle */
	ResourceBundle defaultBundle = AppContext.getDefaultBundle();

	/** Handle to locale sensitive resource bundle */
	private ResourceBundle bundle = AppContext.getDefaultBundle();

	/** Register information */
	Register register = null;

	/** Combo box for slave selection */
	JComboBox slaveCombo;

	/** Text field for quanity of consecutive register */
	JTextField quantityField;

	/** Text field for register address */
	JTextField addressField;

	/** Text field for the name */
	JTextField nameField;

	/** Text field for the register value */
	JTextField valueField;

	/** Combo box for the register type */
	JComboBox typeCombo;

	/** Combo box for the register radix */
	JComboBox radixCombo;

	/** Check box indicating that the register should be written by the Master */
	JCheckBox writeCheckBox;

	JTextArea exprArea;

	/** Label for the slave ID field */
	private JLabel slaveLabel;

	/** Label for the quantity field */
	private JLabel quantityLabel;

	/** Label for the address field */
	private JLabel addressLabel;

	/** Label for the name field */
	private JLabel nameLabel;

	/** Label for the value field */
	private JLabel valueLabel;

	/** Label for the register type combo box */
	private JLabel typeLabel;

	/** Label for the radix combo box */
	private JLabel radixLabel;

	/** Label for the write checkbox */
	private JLabel writeLabel;

	/** Label for the expression area */
	private JLabel statusLabel;

	/** Static values for the small fields */
	private Dimension smallSize = new Dimension(100, 18);

	/** Static values for the wide fields */
	private Dimension wideSize = new Dimension(140, 18);

	/**
	 * Constructs the panel.
	 */
	AddRegPanel(JFrame parent, String name, String help, Window framework, AppContext appContext) {
		super(name, help, framework, appContext);

		buttonBar.addOkListener(new AddRegActionListener(this));

		final AddRegPanel panel = this;
		// top-level panel for the page
		JPanel topPanel = GuiFactory.createPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

		// register details panel
		JPanel detailsPanel = new JPanel();

		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();
		detailsPanel.setLayout(layout);

		// Slave ID
		panel.slaveLabel = new JLabel(panel.bundle.getString("slaveid_lab"));
		panel.slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, panel.slaveLabel, panel.bundle
				.getString("seladdreg_tp"), KeyEvent.VK_S, null);
		panel.slaveCombo.setPreferredSize(panel.smallSize);
		panel.slaveCombo.addActionListener(new AddRegSlaveComboListener(panel, panel, panel.slaveCombo,
				AppContext.getMasterModel(), panel.statusBar));

		// Quantity
		panel.quantityLabel = new JLabel(panel.bundle.getString("reg_qty"));
		panel.quantityField = GuiFactory.createTextField(-1, "1", panel.quantityLabel, panel.bundle
				.getString("qtyreg_tp"), KeyEvent.VK_Q, new EventListener[] { panel.documentListener });
		panel.quantityField.setPreferredSize(panel.smallSize);

		// Address
		panel.addressLabel = new JLabel(panel.bundle.getString("reg_addr"));
		panel.addressField = GuiFactory.createTextField(-1, "", panel.addressLabel, panel.bundle
				.getString("addreg_tp"), KeyEvent.VK_A, new EventListener[] { panel.documentListener });
		panel.addressField.setPreferredSize(panel.smallSize);

		// Name
		panel.nameLabel = new JLabel(panel.bundle.getString("reg_name"));
		panel.nameField = GuiFactory.createTextField(-1, "", panel.nameLabel, panel.bundle
				.getString("namereg_tp"), KeyEvent.VK_N, new EventListener[] { panel.documentListener });
		panel.nameField.setPreferredSize(panel.wideSize);

		// Value
		panel.valueLabel = new JLabel(panel.bundle.getString("reg_val"));
		panel.valueField = GuiFactory.createTextField(-1, "0", panel.valueLabel, panel.bundle
				.getString("valreg_tp"), KeyEvent.VK_V, new EventListener[] { panel.documentListener });
		panel.valueField.setPreferredSize(panel.smallSize);

		// Type
		panel.typeLabel = new JLabel(panel.bundle.getString("reg_type"));
		panel.typeCombo = GuiFactory
				.createComboBox(
						"types",
						new String[] { panel.bundle.getString("reg_int1"),
								panel.bundle.getString("reg_uint16"),
								panel.bundle.getString("reg_uint32"),
								panel.bundle.getString("reg_int16"),
								panel.bundle.getString("reg_int32"),
								panel.bundle.getString("reg_float32"),
								panel.bundle.getString("reg_float64") }, 3, null,
						panel.typeLabel, panel.bundle.getString("typereg_tp"), KeyEvent.VK_T,
						new EventListener[] { panel.actionListener });
		panel.typeCombo.setPreferredSize(panel.wideSize);

		// Radix
		panel.radixLabel = new JLabel(panel.bundle.getString("reg_radix"));
		panel.radixCombo = GuiFactory.createComboBox("radixes", new String[] { panel.bundle
				.getString("radix2"), panel.bundle.getString("radix8"), panel.bundle
				.getString("radix10"), panel.bundle.getString("radix16") }, 2, Boolean.FALSE,
				panel.radixLabel, panel.bundle.getString("radixreg_tp"), KeyEvent.VK_R,
				new EventListener[] { panel.actionListener });
		panel.radixCombo.setPreferredSize(panel.smallSize);
		panel.radixCombo.setEnabled(false);

		// Write
		panel.writeLabel = new JLabel(panel.bundle.getString("reg_write"));
		panel.writeCheckBox = GuiFactory.createCheckBox(null, "By Master", panel.writeLabel,
				panel.bundle.getString("writereg_tp"), KeyEvent.VK_W, new EventListener[] { panel.actionListener });

		// Expression area
		panel.statusLabel = new JLabel(panel.bundle.getString("reg_stat"));
		panel.statusLabel.setDisplayedMnemonic(KeyEvent.VK_E);
		panel.exprArea = new JTextArea("", 5, 30);
		panel.exprArea.setLineWrap(true);
		panel.exprArea.setWrapStyleWord(true);
		panel.exprArea.getDocument().addDocumentListener(panel.documentListener);

		panel.exprArea.setToolTipText(panel.bundle.getString("exprreg_tp"));
		panel.statusLabel.setLabelFor(panel.exprArea);
		JScrollPane scrollPane = new JScrollPane(panel.exprArea);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// create the insets for the edit field column
		Insets labelInsets = new Insets(3, 0, 10, 0);
		Insets alignInsets = new Insets(0, 10, 5, 0);
		Insets fieldInsets = new Insets(0, 0, 5, 0);
		Insets labelInsets2 = new Insets(5, 20, 1, 1);
		Insets fieldInsets2 = new Insets(5, 0, 1, 1);

		// set the constraints for the labels in the first column
		GuiFactory.setInsetConstraints(constraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
		layout.setConstraints(panel.slaveLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 0, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
		layout.setConstraints(panel.slaveCombo, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 1, 0, 1, 1, 0.0, 0.1, 5, 5, alignInsets);
		layout.setConstraints(panel.quantityLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 1, 0, 1, 1, 0.0, 0.1, 5, 5, fieldInsets);
		layout.setConstraints(panel.quantityField, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 2, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets2);
		layout.setConstraints(panel.addressLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 2, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets2);
		layout.setConstraints(panel.addressField, constraints);
		GuiFactory.setInsetConstraints(constraints, 2, 2, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets2);
		layout.setConstraints(panel.nameLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 3, 2, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets2);
		layout.setConstraints(panel.nameField, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 3, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets2);
		layout.setConstraints(panel.valueLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 3, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets2);
		layout.setConstraints(panel.valueField, constraints);
		GuiFactory.setInsetConstraints(constraints, 2, 3, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets2);
		layout.setConstraints(panel.typeLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 3, 3, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets2);
		layout.setConstraints(panel.typeCombo, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 4, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets2);
		layout.setConstraints(panel.radixLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 4, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets2);
		layout.setConstraints(panel.radixCombo, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 5, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets2);
		layout.setConstraints(panel.writeLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 5, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets2);
		layout.setConstraints(panel.writeCheckBox, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 6, 0, 1, 1, 0.0, 0.5, 5, 5, labelInsets2);
		layout.setConstraints(panel.statusLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 6, 0, 3, 1, 0.0, 0.5, 5, 5, fieldInsets2);
		layout.setConstraints(scrollPane, constraints);

		// add the components to the details panel
		detailsPanel.add(panel.slaveLabel);
		detailsPanel.add(panel.quantityLabel);
		detailsPanel.add(panel.addressLabel);
		detailsPanel.add(panel.nameLabel);
		detailsPanel.add(panel.valueLabel);
		detailsPanel.add(panel.typeLabel);
		detailsPanel.add(panel.radixLabel);
		detailsPanel.add(panel.writeLabel);
		detailsPanel.add(panel.statusLabel);
		detailsPanel.add(panel.slaveCombo);
		detailsPanel.add(panel.quantityField);
		detailsPanel.add(panel.addressField);
		detailsPanel.add(panel.nameField);
		detailsPanel.add(panel.valueField);
		detailsPanel.add(panel.typeCombo);
		detailsPanel.add(panel.radixCombo);
		detailsPanel.add(panel.writeCheckBox);
		detailsPanel.add(scrollPane);

		// add it to its component
		topPanel.add(detailsPanel);
		add(topPanel, BorderLayout.NORTH);
		add(buttonBar, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		// set initial state
		panel.slaveLabel.setEnabled(false);
		panel.slaveCombo.setEnabled(false);

		setName("panel");

		panel.setFieldsEnabled(false);
		SlaveList
				.addChangeListener(new ComboBoxListPropertyChangeListener(this, slaveCombo, appContext,
						AppContext.getMasterModel()));
		RunState.subscribe(new RunStatePropertyChangeListener(this,
                AppContext.getMasterModel(), appContext));
	}

	/**
	 * Retrieve the help file of current panel
	 * 
	 * @return helpFile
	 */
	@Override
	public final String getHelpUrl() {
		return "addreg.html";
	}

	/**
	 * Resets the fields unless the window is visible and slaves are available
	 */
	@Override
	public final void refresh() {
		if (parentWindow.isVisible() && slaveCombo.getItemCount() > 0)
			return;

		resetFields();

	}

	/**
	 * Resets the fields.
	 */
	public final void resetFields() {
		quantityField.setText("1");
		addressField.setText("");
		nameField.setText("");
		valueField.setText("0");
		typeCombo.setSelectedIndex(3);
		radixCombo.setSelectedIndex(2);
		writeCheckBox.setSelected(false);
		exprArea.setText("");

		buttonBar.setButtonEnabled(1, false);
	}

	/**
	 * Enables or disables the fields of the panel.
	 * 
	 * @param enable
	 * @param mode
	 */
	@Override
	public final void setItemsEnabled(boolean enable, int mode) {
		setFieldsEnabled(enable);
	}

	/**
	 * Enables or disables the fields of the panel.
	 * 
	 * @param enable
	 * @param component
	 */
	@Override
	public final void setListEnabled(boolean enable, JComponent component) {
		setFieldsEnabled(enable);
	}

	/**
	 * Enables or disables all the fields of the panel.
	 * 
	 * @param enabled
	 */
	private void setFieldsEnabled(boolean enabled) {

		boolean tcpEnable = AppContext.isMultiSim();

		if (tcpEnable) {
			slaveLabel.setEnabled(enabled);
			slaveCombo.setEnabled(enabled);
		}
		quantityLabel.setEnabled(enabled);
		addressLabel.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		valueLabel.setEnabled(enabled);
		typeLabel.setEnabled(enabled);
		radixLabel.setEnabled(enabled);
		writeLabel.setEnabled(enabled);
		statusLabel.setEnabled(enabled);
		quantityField.setEnabled(enabled);
		addressField.setEnabled(enabled);
		nameField.setEnabled(enabled);
		valueField.setEnabled(enabled);

		typeCombo.setEnabled(enabled);

		// the radix applies to the unsigned types only
		if (typeCombo.getSelectedItem().equals(bundle.getString("reg_uint16"))
				|| typeCombo.getSelectedItem().equals(bundle.getString("reg_uint32"))) {
			radixCombo.setEnabled(enabled);
		} else {
			radixCombo.setEnabled(false);
		}
		writeCheckBox.setEnabled(enabled);
		exprArea.setEnabled(enabled);
	}

	/**
	 * Disables the first button.
	 */
	@Override
	public final void disableEditing() {
		buttonBar.setButtonEnabled(1, false);

	}

    /**
     * Enables the first button when the fields differ from their defaults, and enables the radix
     * only for the unsigned types.
     */
	@Override
	public final void restoreEditing() {
		AddRegPanel panel = this;
		boolean disabled = false;

		String quantity = panel.quantityField.getText();
		String name = panel.nameField.getText();
		String value = panel.valueField.getText();
		if (quantity.equals("1") && panel.addressField.getText().equals("") && name.equals("")
				&& value.equals("0") && panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_int16"))
				&& panel.radixCombo.getSelectedItem().equals(panel.bundle.getString("radix10")) && !panel.writeCheckBox.isSelected()
				&& panel.exprArea.getText().equals("")) {
			if (panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_int16")))
				panel.radixCombo.setEnabled(false);
			disabled = false;
		} else {
			if (panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_float32"))
					|| panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_float64"))
					|| panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_int16"))
					|| panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_int32"))
					|| panel.typeCombo.getSelectedItem().equals(panel.bundle.getString("reg_int1"))) {
				panel.radixCombo.setSelectedIndex(2);
				panel.radixCombo.setEnabled(false);
			} else
				panel.radixCombo.setEnabled(true);
			disabled = true;
		}
		if (disabled)
			buttonBar.setButtonEnabled(1, true);
		else
			buttonBar.setButtonEnabled(1, false);

	}

	/**
	 * Checks the fields again and clears the message.
	 */
	@Override
	public final void onInputChanged() {
		restoreEditing();
		statusBar.clear();
	}

	/**
	 * Adds the given register to the selected slave, once its register map
	 * takes it; on failure removes the indexToAdd registers of the same run
	 * added before it.
	 * 
	 * @param reg
	 * @param indexToAdd
	 * @return 0 on success, -1 on error
	 */
	final int saveRegister(Register reg, int indexToAdd) {
		String error;
		try {
			int address = reg.getAddress();
			int dataType = Register.toDataType(reg.getType());
			AppContext.getMasterModel().getSelectedRegisters().checkNewRegister(address, dataType, indexToAdd);
			SlaveData.addRegisters(new Register[] { reg });
			return 0;
		} catch (ModbusError e) {
			error = e.getMessage();
		} catch (LookupException e) {
			error = e.getMessage();
		}
		for (int k = 1; k <= indexToAdd; k++)
			SlaveData.deleteRegister(reg.getAddress() - k);
		statusBar.showError(error);
		return -1;
	}

	/**
	 * Creates qty registers from a single register, with addresses offset from each other.
	 * 
	 * @param qty
	 * @param reg
	 * @param offset
	 * @return Register[], or null if an address is invalid
	 */
	final Register[] createRegisters(int qty, Register reg, int offset) {
		Register[] registers = new Register[qty];
		registers[0] = reg;
		for (int j = 1; j < qty; j++) {
			Register next = new Register();
			int address = reg.getAddress() + offset;
			if (!ConfigValidator.applyAddress(String.valueOf(address), statusBar, next)) {
				next = null;
			} else {
				next.setAddress(address);
				next.setSlaveId(reg.getSlaveId());
				next.setType(reg.getType());
				next.setValue(reg.getValue());
				next.setWriteable(reg.isWriteable());
				next.setRadix(reg.getRadix());
				next.setName(reg.getName());
				next.setExpression(reg.getExpression());
			}
			reg = next;
			if (reg == null)
				return null;
			registers[j] = reg;
		}

		return registers;
	}
}
