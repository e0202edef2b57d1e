/*
 * Reads the trimmed simulation name from the owner panel and passes it to ConfigValidator with the
 * panel's status bar, then refreshes the main window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SimNameApplyListener
  implements ActionListener {
  private SimNamePanel owner;
  
  SimNameApplyListener( SimNamePanel owner) {
    this.owner= owner;
  }

  @Override
  public final void actionPerformed( ActionEvent ae) {
    String newval= owner.simNameField.getText().trim();
    if (ConfigValidator.applySimName( newval, owner.statusBar)) {
      // Button 1 is disabled only when the name was accepted, while the window refresh below runs
      // in every case.
      owner.buttonBar.setButtonEnabled( 1, false);
    }
    AppContext.getMainWindow().refresh();
  }
}
