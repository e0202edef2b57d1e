package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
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
 * Panel for deleting one register of a slave.
 */
public final class DeleteRegisterPanel extends BasePanel {
    private String helpFile = "delreg.html";
    private JLabel slaveIdLabel;
    JComboBox slaveCombo;
    private JLabel regAddressLabel;
    JComboBox registerCombo;
    private Dimension comboSize = new Dimension(140, 18);

    DeleteRegisterPanel(JFrame parent, String title, String name, Window owner, AppContext context) {
        super(title, name, owner, context);

        slaveIdLabel = new JLabel(resources.getString("slaveid_lab"));
        slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, slaveIdLabel,
                                               resources.getString("seledit_tp"), KeyEvent.VK_S, null);
        slaveCombo.setPreferredSize(comboSize);
        regAddressLabel = new JLabel(resources.getString("regaddr_lab"));
        registerCombo = GuiFactory.createComboBox("regs", null, -1, null, regAddressLabel,
                                                  resources.getString("selregdel_tp"), KeyEvent.VK_R, null);
        registerCombo.setPreferredSize(comboSize);

        buttonBar.addOkListener(new DeleteRegisterListener(this));
        buttonBar.setButtonEnabled(1, false);
        slaveCombo.addActionListener(new SlaveComboListener(this, this, slaveCombo, AppContext.getMasterModel(), statusBar));
        registerCombo.addActionListener(new RegisterComboListener(this, this, registerCombo, AppContext.getSlaveModel(), statusBar));

        JPanel panel = GuiFactory.createPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(layout);
        GuiFactory.setFieldConstraints(c, 0, 0, 0, 1, 1, 0.0, 0.0, 5, 5, 19);
        layout.setConstraints(slaveIdLabel, c);
        GuiFactory.setFieldConstraints(c, 1, 0, 0, 1, 1, 0.0, 0.0, 5, 5, 19);
        layout.setConstraints(slaveCombo, c);
        GuiFactory.setFieldConstraints(c, 0, 1, 0, 1, 1, 0.0, 0.0, 5, 5, 19);
        layout.setConstraints(regAddressLabel, c);
        GuiFactory.setFieldConstraints(c, 1, 1, 0, 1, 1, 0.0, 0.0, 5, 5, 19);
        layout.setConstraints(registerCombo, c);
        panel.add(slaveIdLabel);
        panel.add(slaveCombo);
        panel.add(regAddressLabel);
        panel.add(registerCombo);
        add(panel, BorderLayout.NORTH);
        add(buttonBar, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        slaveCombo.setEnabled(false);
        slaveIdLabel.setEnabled(false);
        setControlsEnabled(false);

        SlaveList.addChangeListener(
            new ComboBoxListPropertyChangeListener(this, slaveCombo, context, AppContext.getMasterModel()));
        SlaveData.addChangeListener(
            new ComboBoxListPropertyChangeListener(this, registerCombo, context, AppContext.getSlaveModel()));
        RunState.subscribe(new RunStatePropertyChangeListener(this, AppContext.getMasterModel(), context));
    }

    @Override
    public final String getHelpUrl() {
        return helpFile;
    }

    @Override
    public final void restoreEditing() {
        buttonBar.setButtonEnabled(1, registerCombo.getItemCount() > 0);
    }

    @Override
    public final void setItemsEnabled(boolean e, int mode) {
        if (AppContext.isMultiSim()) {
            slaveCombo.setEnabled(e);
            slaveIdLabel.setEnabled(e);
        }
        setControlsEnabled(e && registerCombo.getItemCount() > 0);
    }

    @Override
    public final void setListEnabled(boolean e, JComponent component) {
        if (component.getName().equals("slaves")) {
            if (AppContext.isMultiSim()) {
                slaveCombo.setEnabled(e);
                slaveIdLabel.setEnabled(e);
            }
        } else {
            setControlsEnabled(e);
        }
    }

    @Override
    public final void showSelection(JComponent component) {
        if (component.getName().equals("slaves")) {
            // Reload the list of registers for the slave.
            registerCombo.removeAllItems();
            int numRegs = SlaveData.getRegisterCount();
            for (int reg = 0; reg < numRegs; reg++) {
                registerCombo.addItem(String.valueOf(SlaveData.getRegisterChecked(reg).getAddress()));
            }
            setControlsEnabled(numRegs > 0 && !AppContext.getRunState().isSlavesBusy()
                               && !AppContext.getRunState().isMastersBusy());
            restoreEditing();
        }
    }

    private void setControlsEnabled(boolean enable) {
        registerCombo.setEnabled(enable);
        regAddressLabel.setEnabled(enable);
    }
}
