/*
 * Handles an action from a slave table. It acts only when the selected column is 6: it restores
 * the settings editor, shows the slave tab for its current row count and brings the window to
 * the front.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/*
 * Defines an <code>ActionListener</code> which handles a click in the edit
 * column of a slave table and shows the settings editor.
 */
final class EditButtonListener implements ActionListener {
    private RegisterTable table;

    EditButtonListener(RegisterTable tab) {
      table = tab;
    }
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
      int row = table.getSelectedRow();
      int col = table.getSelectedColumn();

      if (col != 6)  { // only column 6 is handled
        return;
      }

      SettingsEditor frame = table.context.getSettingsEditor();
      ((JFrame) SettingsEditor.getWindow()).setExtendedState(JFrame.NORMAL);
      // A hidden window is shown before showSlaveTab is called; both branches open the same tab.
      if (SettingsEditor.isWindowVisible()) {
        frame.showSlaveTab(frame.getNumRows());
      } else {
        frame.showWindow(true);
        frame.showSlaveTab(frame.getNumRows());
      }
      SettingsEditor.getWindow().toFront();
    }
  }
