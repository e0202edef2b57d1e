/*
 * Checks the slave name typed in the add-slave dialog with ConfigValidator.validateDescription.
 * Any OutOfRangeException message is shown in the dialog's status bar. The progress bar is cleared
 * afterwards in every case.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.OutOfRangeException;

final class ValidateSlaveNameAction implements ActionListener {

    private AppContext app;
    private AddSlavePanel dialog;


    ValidateSlaveNameAction(AddSlavePanel addSlaveDialog, AppContext ac) {
        dialog = addSlaveDialog;
        app = ac;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        String slaveName = dialog.slaveNameField.getText().trim();
            try {
                ConfigValidator.validateDescription(dialog.slaveNameField.getText().trim());
            }
            catch (OutOfRangeException e) {
                dialog.statusBar.showError(e.getMessage());
            }
            finally {
                AppContext.getStatusBar().clear();
            }
    }
}
