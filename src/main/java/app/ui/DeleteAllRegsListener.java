/*
 * Deletes all registers through SlaveData, but only when the owning panel's slave combo has a
 * selection, then clears the progress bar. The selected id is checked only for null; it is not
 * passed to the deletion.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model.SlaveData;

final class DeleteAllRegsListener implements ActionListener {

    private DeleteAllRegsPanel owner;
    private AppContext app;

    DeleteAllRegsListener(DeleteAllRegsPanel panel, AppContext ac) {
        owner = panel;
        app = ac;

    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String slaveIdStr;
        if ( (slaveIdStr = (String) owner.slaveCombo.getSelectedItem()) != null) {
            // When assertions are enabled, this requires at least one register to exist.
            assert SlaveData.getRegisterCount() > 0;
            SlaveData.deleteAllRegisters();
            AppContext.getStatusBar().clear();
        }
    }
}
