/*
 * Switches the SettingsEditor to its slave-simulation card and shows the editor window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SlaveTabListener implements ActionListener {
  private SettingsEditor owner;

  SlaveTabListener(SettingsEditor owner) {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e) {
    // currentCard holds the key just shown, matching the card layout.
    owner.currentCard = "Edit Slave Simulation";
    owner.cardLayout.show(owner.cardPanel, "Edit Slave Simulation");
    owner.showWindow(true);
  }
}
