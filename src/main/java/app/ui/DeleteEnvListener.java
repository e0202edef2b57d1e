/*
 * Removes the environment found by the text selected in the owning panel's combo. It then reports
 * the removal in the status bar with the confirm_delereg message and clears the progress bar.
 * Nothing happens when the combo has no selection.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.LookupException;
import app.model.EnvironmentList;
import app.model.Register;

final class DeleteEnvListener implements ActionListener {
    private DeleteEnvPanel owner;

  DeleteEnvListener(DeleteEnvPanel panel) {
    owner = panel;
  }

  /**
   * Deletes the entry selected in the combo box.
   */
  @Override
  public final void actionPerformed(ActionEvent event) {

      String name;
      if ( (name = (String) owner.nameCombo.getSelectedItem()) != null) {
          Register regMo = null;
          try {
              // The lookup uses the selected string, while the removal below uses the name of the
              // entry that was found.
              regMo = EnvironmentList.findEnv(name);
          }
          catch (LookupException e) {
              owner.statusBar.showError(e.getMessage());
              return;
          }
          // The message is built before removal, so it names the entry being deleted.
          String statusMs = owner.resources.getString("confirm_delereg") +
                  regMo.getName() + "]";
          EnvironmentList.removeEnv(regMo.getName());
          owner.statusBar.showInfo(statusMs);
          AppContext.getStatusBar().clear();
      }
  }
}
