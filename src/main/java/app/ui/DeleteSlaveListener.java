/*
 * Deletes the slave currently chosen in the delete panel's combo box, then clears the application
 * status bar.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener for the Delete button in the Delete Slave panel.
 *
 */
final class DeleteSlaveListener implements ActionListener {

    private SlaveDeletePanel slavePanel;
    private AppContext config;

    DeleteSlaveListener(SlaveDeletePanel panel, AppContext t) {
        slavePanel = panel;
        config = t;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String slaveStr = (String) slavePanel.slaveCombo.getSelectedItem();
        int index = slavePanel.slaveCombo.getSelectedIndex();
        // The asserts state the precondition that a slave is selected; they are checked only when
        // assertions are enabled.
        assert index != -1;
        assert !slaveStr.equals(null);
        slavePanel.deleteSlave(slaveStr);
        AppContext.getStatusBar().clear();
    }
}
