package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import app.error.LookupException;
import app.model.EnvironmentList;
import app.model.Register;
import app.model.RunState;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;

/**
 * Panel for editing the expression of a register
 */
public class EditEnvExprPanel extends BasePanel {

	/** Name label */
	private JLabel nameLabel;

	/** Register combo box */
	JComboBox regCombo;

	private ActionListener listener;

	/** Help file name */
	private String helpFile = "editeregexpr.html";

	/** The register */
	Register register;

	/** The expression area */
	JTextArea exprArea;

	/** Label for the expression area */
	private JLabel statusLabel;

	/** Static values for the expanded size */
	private Dimension expandedSize = new Dimension(300, 80);

	/** Combo box sizes */
	private Dimension comboSize = new Dimension(140, 18);
	
	/** Scrollpane */
	private JScrollPane scrollPane;

	/**
	 * Constructs the panel.
	 */
	EditEnvExprPanel(JFrame parent, String name, String help, Window framework, AppContext appContext) {
		super(name, help, framework, appContext);

		
		// the text area
		statusLabel = new JLabel(resources.getString("reg_stat"));
		statusLabel.setDisplayedMnemonic(KeyEvent.VK_E);
		exprArea = new JTextArea("", 5, 30);
		exprArea.setLineWrap(true);
		exprArea.setWrapStyleWord(true);
		exprArea.getDocument().addDocumentListener(documentListener);
		exprArea.setToolTipText(resources.getString("exprereg_tp"));
		statusLabel.setLabelFor(exprArea);
		scrollPane = new JScrollPane(exprArea);
		scrollPane.setPreferredSize(new Dimension(expandedSize));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		nameLabel = new JLabel("Property Name:");
		regCombo = GuiFactory.createComboBox("regs", null, -1, null, nameLabel, resources
				.getString("seleregedit_tp"), KeyEvent.VK_P, null);
		regCombo.setPreferredSize(comboSize);

		listener = new EnvExprApplyListener(this);
		buttonBar.addOkListener(listener);

		buttonBar.setButtonEnabled(1, false);
		regCombo.addActionListener(new EnvExprComboListener(this, this, regCombo,
				AppContext.getStore(), statusBar));

		// ---add to its component
		JPanel titlePanel = GuiFactory.createPanel();
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();
		titlePanel.setLayout(layout);

		Insets recordLabelInsets = new Insets(3, 0, 5, 0);
		Insets labelInsets = new Insets(0, 0, 20, 0);
		Insets labelInsets2 = new Insets(0, 20, 5, 0);
		Insets fieldInsets2 = new Insets(0, 0, 5, 0);

		GuiFactory.setInsetConstraints(constraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5,
				5, labelInsets);
		layout.setConstraints(nameLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 0, 0, 1, 1, 0.0, 0.0, 5,
				5, labelInsets);
		layout.setConstraints(regCombo, constraints);
		GuiFactory.setInsetConstraints(constraints, 0, 1, 0, 1, 1, 0.0, 0.9, 5,
				5, labelInsets2);
		layout.setConstraints(statusLabel, constraints);
		GuiFactory.setInsetConstraints(constraints, 1, 1, 0, 3, 1, 0.0, 0.9, 5,
				5, fieldInsets2);
		layout.setConstraints(scrollPane, constraints);

		titlePanel.add(nameLabel);
		titlePanel.add(regCombo);
		titlePanel.add(statusLabel);
		titlePanel.add(scrollPane);
		
		add(titlePanel, BorderLayout.NORTH);
		add(buttonBar, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		setItemsEnabled(false, 1);
		setListEnabled(false, null);

		EnvironmentList
				.addChangeListener(new ComboBoxListPropertyChangeListener(this, regCombo, context,
						AppContext.getStore(), 1));
		RunState.subscribe(new RunStatePropertyChangeListener(this,
                AppContext.getStore(), context));
	}

	/**
	 * Retrieve the help file of current panel
	 * 
	 * @return helpFile
	 */
	@Override
	public final String getHelpUrl() {
		return helpFile;
	}

	/**
	 * Update to show the expression for the selected register if any.
	 */
	@Override
	public final void refresh() {
		String regName = (String) regCombo.getSelectedItem();

		int selRegIndx = regCombo.getSelectedIndex();
		if (!(regName == null || selRegIndx == -1)) {
			try {
				register = EnvironmentList.findEnv(regName);
			} catch (LookupException e) {
				assert (false);
			}// need to set register so that when
			// editing ok is clicked the changes
			// can be saved.
			if (!register.hasExpression()) {
				exprArea.setText("");
			} else {
				exprArea.setText(register.getExpression());
			}
		} else
			exprArea.setText("");
        disableButtons();
	}

	/**
	 * Enables the panel regardless of the mode.
	 * 
	 * @param enable
	 * @param mode
	 */
	@Override
	public final void setItemsEnabled(boolean enable, int mode) {
		// ---enable the fields
		regCombo.setEnabled(enable);
		nameLabel.setEnabled(enable);
		statusLabel.setEnabled(enable);
		exprArea.setEnabled(enable);
	}

	/**
	 * Enables or disables the fields of the panel
	 * 
	 * @param enable
	 * @param component
	 */
	@Override
	public final void setListEnabled(boolean enable, JComponent component) {

        regCombo.setEnabled(enable);
        nameLabel.setEnabled(enable);
        statusLabel.setEnabled(enable);
        exprArea.setEnabled(enable);
	}

	/**
	 * Disables the first button.
	 */
	@Override
	public final void disableEditing() {
		buttonBar.setButtonEnabled(1, false);
	}

	/**
	 * Check edit field with its model
	 */
	@Override
	public final void onInputChanged() {

		String exprStr = "";
		String expFrame = exprArea.getText().trim();
		statusBar.clear();
		if (regCombo.getItemCount() == 0) {
			buttonBar.setButtonEnabled(1, false);
			statusBar.clear();
			return;
		}
		if (register != null && register.hasExpression()) {
			exprStr = register.getExpression();
		}

		if (expFrame.equals(exprStr)) {
			buttonBar.setButtonEnabled(1, false);
			return;
		}
		buttonBar.setButtonEnabled(1, true);

	}

	/**
	 * Check edit field with its model
	 */
	@Override
	public final void restoreEditing() {

		String exprStr = "";
		String expFrame = exprArea.getText().trim();
		statusBar.clear();
		if (regCombo.getItemCount() == 0) {
			buttonBar.setButtonEnabled(1, false);
			return;
		}
		if (register != null && register.hasExpression()) {
			exprStr = register.getExpression();
		}

		if (expFrame.equals(exprStr)) {
			buttonBar.setButtonEnabled(1, false);
			return;
		}
		buttonBar.setButtonEnabled(1, true);
	}

	/**
	 * Check if the expression differs from the register's
	 * 
	 * @param expr
	 * @param reg
	 * @return flag
	 */
	static boolean isExprChanged(String expr, Register reg) {

		if (expr.equals(reg.getExpression()))
			return false;
		else
			return true;

	}
}
