/*
 * Forwards the dialog's OK action to AddSlavePanel.loadSlaveName and holds no state of its own.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SlaveDialogOkListener implements ActionListener {
    private AddSlavePanel dialog;

    SlaveDialogOkListener(AddSlavePanel addSlaveDialog) {
        dialog = addSlaveDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.loadSlaveName();
    }
}
