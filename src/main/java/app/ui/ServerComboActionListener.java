/*
 * Combo listener for DeleteRegPanel that takes all its behaviour from ComboBoxListener. The panel
 * argument is not stored, and actionPerformed only delegates to the superclass.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * <code>ServerComboActionListener</code> is the combo box listener used in
 * <code>DeleteRegPanel</code>.
 */
final class ServerComboActionListener extends ComboBoxListener {

ServerComboActionListener(DeleteRegPanel panel, BasePanel parent, JComboBox combo, ComboSource cs,
                            StatusBar status) {
    super(parent, combo, cs, status);
}

@Override
public final void actionPerformed(ActionEvent event) {
    super.actionPerformed(event);
    }
}
