/*
 * Builds a panel holding a single combo box of environment entry names and an OK button that runs
 * a DeleteEnvListener. Picking an entry goes to an EnvComboListener, which gets the store and the
 * status bar. The combo and its label start disabled, as does OK button 1. Change listeners on
 * EnvironmentList and RunState then update the panel from the list and the run state.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.model.EnvironmentList;
import app.model.RunState;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;

/**
 * Delete a specific Register by Name
 */
public final class DeleteEnvPanel extends BasePanel {
	private String helpFile = "delereg.html";

	private JLabel nameLabel;

	JComboBox nameCombo;

	private ActionListener listener;

	private Dimension comboSize = new Dimension(140, 18);

	/**
	 * Constructs the panel.
	 */
	DeleteEnvPanel(JFrame parent, String name, String help, Window framework,
			AppContext appContext) {
		super(name, help, framework, appContext);

		// init the components
		nameLabel = new JLabel(resources.getString("eregname_lab"));
		// The component name "regs" is set here; other code can look the combo up by that name.
		nameCombo = GuiFactory.createComboBox("regs", null, -1, null, nameLabel, resources
				.getString("seleregdel_tp"), KeyEvent.VK_P, null);
		nameCombo.setPreferredSize(comboSize);

		listener = new DeleteEnvListener(this);
		buttonBar.addOkListener(listener);
		// No method in this class turns button 1 back on, so enabling it is left to the listeners
		// given this panel.
		buttonBar.setButtonEnabled(1, false);
		nameCombo.addActionListener(new EnvComboListener(this, this, nameCombo, AppContext
                .getStore(), statusBar));

		// ---add to its component
		JPanel titlePanel = GuiFactory.createPanel();
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();
		titlePanel.setLayout(layout);
		GuiFactory.setFieldConstraints(constraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5,
				5, 19);
		layout.setConstraints(nameLabel, constraints);
		GuiFactory.setFieldConstraints(constraints, 1, 0, 0, 1, 1, 0.0, 0.0, 5,
				5, 19);
		layout.setConstraints(nameCombo, constraints);
		titlePanel.add(nameLabel);
		titlePanel.add(nameCombo);
		add(titlePanel, BorderLayout.NORTH);
		add(buttonBar, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		// Both calls disable the same combo and label; passing null is fine because setListEnabled
		// never reads its component.
		setItemsEnabled(false, 1);
		setListEnabled(false, null);

		EnvironmentList
				.addChangeListener(new ComboBoxListPropertyChangeListener(this, nameCombo, context,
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
	 * Clears the message.
	 */
	@Override
	public final void onInputChanged() {
		// Only the message is cleared; unlike the other panels, a typed change doesn't recheck or
		// toggle the OK button here.
		statusBar.clear();
	}

	/**
	 * Enables the panel.
	 * 
	 * @param enable
	 * @param mode
	 */
	@Override
	public final void setItemsEnabled(boolean enable, int mode) {

		// ---enable the combo
		nameCombo.setEnabled(enable);
		// The mode is ignored, so every mode toggles the same two components.
		nameLabel.setEnabled(enable);
	}

	/**
	 * Enables or disables the fields of the panel
	 * 
	 * @param enable
	 * @param component
	 */
	@Override
	public final void setListEnabled(boolean enable, JComponent component) {

		// The component is ignored, so any value, including null, toggles the same pair.
		nameCombo.setEnabled(enable);
		nameLabel.setEnabled(enable);
	}
}
