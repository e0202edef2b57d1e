/*
 * Panel for deleting a slave chosen by id from a combo box. A ComboBoxListPropertyChangeListener
 * registered on SlaveList keeps the combo list current. A RunStatePropertyChangeListener
 * subscribed to RunState reacts to run-state changes. The combo and its label start disabled, and
 * the two enable methods act only in multi-slave mode. A DeleteSlaveListener sits on the button
 * bar, and deleteSlave performs the delete by id and reports it.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.model.SlaveList;
import app.model.RunState;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;

/**
 * <code>SlaveDeletePanel</code> is used for deleting slave configurations.
 * It contains a combo box listing slave <code>IDs</code>; its controls are
 * only enabled in multiple-slave mode.
 */
public class SlaveDeletePanel extends BasePanel {
    private String helpPage;
    private JLabel label;
    private Dimension comboSize;
    private ActionListener selectionListener;
    JComboBox slaveCombo;
    private ResourceBundle bundle;

    SlaveDeletePanel(JFrame frame, String titl, String tip, Window win, AppContext ac) {
        super(titl, tip, win, ac);

        helpPage = "delslave.html"; // help file for Delete Slave panel
        // The preferred size asks for a combo 140 pixels wide and 18 high, whatever its contents.
        comboSize = new Dimension(140, 18);   // width, height of slave combo box

        bundle = AppContext.getDefaultBundle();

        label = new JLabel(bundle.getString("slaveid_lab"));

        slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, label, bundle.getString("delslave_tp"), 83, null);

        slaveCombo.setPreferredSize(comboSize);
        // ComboBoxListener reports problems through this panel's status bar.
        slaveCombo.addActionListener(new  ComboBoxListener(this, slaveCombo, AppContext.getMasterModel(), statusBar));
        selectionListener = new DeleteSlaveListener(this, ac);
        buttonBar.addOkListener(selectionListener);
        // Button 1 starts disabled.
        buttonBar.setButtonEnabled(1, false);

        // Lay out the content
        int inset = 5;
        JPanel panel = GuiFactory.createPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        panel.setLayout(layout);

        // label for slave combo box
        GuiFactory.setFieldConstraints(c, 0, 0, 0, 1, 1, 0.5, 0.5, 5, inset, 19);
        layout.setConstraints(label, c);
        // combo box for slaves
        GuiFactory.setFieldConstraints(c, 1, 0, 0,  1, 1, 0.5, 0.5, 5, inset, 19);
        layout.setConstraints(slaveCombo, c);

        panel.add(label);
        panel.add(slaveCombo);

        add(panel, BorderLayout.NORTH);
        add(buttonBar, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        // Both start disabled. setItemsEnabled and setListEnabled can turn them on, but only
        // in multi-slave mode.
        slaveCombo.setEnabled(false);
        label.setEnabled(false);

        SlaveList.addChangeListener(new ComboBoxListPropertyChangeListener(this, slaveCombo, ac, AppContext.getMasterModel()));
        RunState.subscribe(new RunStatePropertyChangeListener(this, AppContext.getMasterModel(), ac));
    }

    @Override
    public final String getHelpUrl() {
        return helpPage;
    }

  /**
   * Overrides <code>BasePanel.setItemsEnabled()</code>; enables or disables
   * the slave selection in multiple-slave mode.
   * @param state boolean - true if editing enabled, false if disabled
   * @param buttonId int - code identifying button to which onPress action applies
     */
  @Override
  public final void setItemsEnabled(boolean state, int buttonId) {
    // In single-slave mode nothing changes.
    if (!AppContext.isMultiSim()) {
      return;
    }
    slaveCombo.setEnabled(state);
    label.setEnabled(state);
  }

  @Override
  public final void setListEnabled(boolean state, JComponent component) {
    // Ignores which component was passed and always switches both the combo and the label.
    if (!AppContext.isMultiSim()) {
      return;
    }
    slaveCombo.setEnabled(state);
    label.setEnabled(state);
  }

  public final void deleteSlave(String slaveIdStr) {
    // The id must parse as a short: "300" gives 300, while "abc" or "40000" throws
    // NumberFormatException.
    short slaveId = Short.parseShort(slaveIdStr);
    // The deletion goes through the master model's execute call with the command name "delete".
    AppContext.getMasterModel().execute("delete", slaveId);
    statusBar.showInfo(bundle. getString("delslave_i") + "[" + slaveIdStr + "]");
  }
}
