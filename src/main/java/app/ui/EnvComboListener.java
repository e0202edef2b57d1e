/*
 * Combo listener for DeleteEnvPanel that takes all its behaviour from ComboBoxListener. The panel
 * argument is not stored, and actionPerformed only delegates to the superclass.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * <code>EnvComboListener</code> is the combo box listener used in
 * <code>DeleteEnvPanel</code>.
 */
final class EnvComboListener extends ComboBoxListener {

EnvComboListener(DeleteEnvPanel panel, BasePanel parent, JComboBox combo, ComboSource cs,
                            StatusBar status) {
    super(parent, combo, cs, status);
}

@Override
public final void actionPerformed(ActionEvent event) {
    super.actionPerformed(event);
    }
}
