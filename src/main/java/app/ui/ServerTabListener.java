/*
 * Switches the SettingsEditor to its server-interface card and shows the editor window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ServerTabListener implements ActionListener {
  private SettingsEditor owner;

  ServerTabListener(SettingsEditor owner) {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e) {
    // currentCard is set to the same key given to the card layout, so the two stay in step.
    owner.currentCard = "Edit Server Interface to Master";
    owner.cardLayout.show(owner.cardPanel, "Edit Server Interface to Master");
    owner.showWindow(true);
  }
}
