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

import app.model.SlaveList;
import app.model.RunState;
import app.model.SlaveData;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;

/**
 * Panel for deleting all the registers.
 */
public class DeleteAllRegsPanel extends BasePanel {
	private String helpFile = "delallreg.html";

	private JLabel slaveLabel;

	JComboBox slaveCombo;

	private ActionListener listener;

	private Dimension comboSize = new Dimension(140, 18);

	/**
	 * Constructs the panel.
	 */
	DeleteAllRegsPanel(JFrame parent, String name, String help, Window framework,
			AppContext appContext) {
		super(name, help, framework, appContext);

		// init the components
		slaveLabel = new JLabel(resources.getString("slaveid_lab"));
		slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, slaveLabel, resources
				.getString("seldelreg_tp"), KeyEvent.VK_S, null);
		slaveCombo.setPreferredSize(comboSize);
		slaveCombo.addActionListener(new SlaveComboActionListener(this, this, slaveCombo, AppContext
				.getMasterModel(), statusBar));
		listener = new DeleteAllRegsListener(this, appContext);
		buttonBar.addOkListener(listener);
		buttonBar.setButtonEnabled(1, false);

		// ---add to its component
		JPanel titlePanel = GuiFactory.createPanel();
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();
		titlePanel.setLayout(layout);
		GuiFactory.setFieldConstraints(constraints, 0, 0, 0, 1, 1, 0.5, 0.5, 5,
				5, 19);
		layout.setConstraints(slaveLabel, constraints);
		GuiFactory.setFieldConstraints(constraints, 1, 0, 0, 1, 1, 0.5, 0.5, 5,
				5, 19);
		layout.setConstraints(slaveCombo, constraints);
		titlePanel.add(slaveLabel);
		titlePanel.add(slaveCombo);
		add(titlePanel, BorderLayout.NORTH);
		add(buttonBar, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		slaveCombo.setEnabled(false);
		slaveLabel.setEnabled(false);

		setName("panel");

		SlaveList
				.addChangeListener(new ComboBoxListPropertyChangeListener(this, slaveCombo, appContext,
						AppContext.getMasterModel()));
		SlaveData.addChangeListener(new ComboBoxListPropertyChangeListener(this, null, appContext,
				AppContext.getSlaveModel()));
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
		return helpFile;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public final void disableEditing() {
		return;
	}

    /**
     * Enables the buttons only when there are registers.
     */
    @Override
    public final void restoreEditing() {
		// if there are no registers then disable both the buttons
		if (SlaveData.getRegisterCount() == 0) {
			disableButtons();
		} else {
			enableEditing();
		}

	}

	/**
	 * Enables the slave selection for the given mode.
	 * 
	 * @param enable
	 * @param mode
	 */
	@Override
	public final void setItemsEnabled(boolean enable, int mode) {
		if ((mode == 0 || mode == 2) && AppContext.isMultiSim()) {
			slaveCombo.setEnabled(enable);
			slaveLabel.setEnabled(enable);
		}
	}

	/**
	 * Enables or disables the slave selection for a component of this panel
	 * 
	 * @param enable
	 * @param component
	 */
	@Override
	public final void setListEnabled(boolean enable, JComponent component) {
		if (component == null) {
			return;
		}

		String name = component.getName();
		if (name.equals("slaves")) {
		} else if (name.equals("panel")) {
		} else {
			throw new IllegalArgumentException("Unknown component in this panel");
		}

		if (AppContext.isMultiSim()) {
			slaveCombo.setEnabled(enable);
			slaveLabel.setEnabled(enable);
           
		}
	}

	@Override
	public final void showSelection(JComponent component) {

		if (component == null) {
			// update the button
			updateButtons();
			return;
		}

		if (component.getName().equals("slaves")) {
			updateButtons();
			return;
		} else
			throw new IllegalArgumentException("unknown :" + component.getName());
	}

	/**
	 * Update the buttons available in the panel and its state
	 */

	private void updateButtons() {

		// verify if both are equal
		assert (SlaveData.getSlaveCount() == SlaveList.count());

		// if there are no slaves then disable both the buttons
		if (SlaveData.getSlaveCount() == 0) {
			disableButtons();
			assert (SlaveData.getRegisterCount() == 0);
		}
		// There are regs really do we enable the buttons here
		if (SlaveData.getRegisterCount() > 0) {
			// if in capture mode or playback mode you don't do these
			if (AppContext.getRunState().isSlavesBusy() || AppContext.getRunState().isMastersBusy()) {
				disableButtons();
				return;
			}
			// Enable the buttons, if there are regs
			enableEditing();

		} else {
			disableButtons();
		}

	}

}
