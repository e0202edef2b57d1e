package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ServerTabListener implements ActionListener {
  private MainFrame owner;

  ServerTabListener(MainFrame owner) {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e) {
    owner.currentCard = "Edit Server Interface to Master";
    owner.cardLayout.show(owner.cardPanel, "Edit Server Interface to Master");
    owner.showWindow(true);
  }
}
