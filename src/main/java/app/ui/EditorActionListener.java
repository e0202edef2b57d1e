package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Ends the edit of a <code>ButtonCellEditor</code> when its button is pressed. */
final class EditorActionListener implements ActionListener {
  private ButtonCellEditor editor;

  EditorActionListener( ButtonCellEditor editor) {
    this.editor= editor;
  }

  @Override
  public final void actionPerformed( ActionEvent e) {
    editor.fireEditingStopped();
  }
}
