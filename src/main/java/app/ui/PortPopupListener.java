/*
 * Refills an editable port combo box with the current serial port names each time its popup opens,
 * keeping the typed text and the selection.
 */
package app.ui;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import uk.co.norrotec.io.SerialConnection;

public final class PortPopupListener implements PopupMenuListener {
 /**
  * Must be assigned before the popup opens; the constructor leaves it null.
  */
 JComboBox portCombo;

  PortPopupListener() {
  }

  @Override
  public final String toString() {
    return "LeafSubPanel.PopupMenuListener";
  }

  @Override
  public final void popupMenuCanceled(PopupMenuEvent event) {
  }

  @Override
  public final void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
  }

  @Override
  public final void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    int n = portCombo.getItemCount();
    String currentValue = (String) portCombo.getEditor().getItem();
    String currentSelection = (String) portCombo.getSelectedItem();
    // The typed text and the selection are saved first because removing all items resets the
    // selection; both are put back after the refill.
    portCombo.removeAllItems();
    String list[] = SerialConnection.getPortNames();
    for (int i = 0; i < list.length; i++)
      portCombo.addItem(list[i]);

    portCombo.getEditor().setItem(currentValue);
    portCombo.setSelectedItem(currentSelection);
  }
}
