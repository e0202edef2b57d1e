/*
 * Handles action events from a register combo box by passing each one unchanged to
 * ComboBoxListener's shared handling.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * Select a register entry from the register combo box.
 */
final class RegisterComboListener extends ComboBoxListener {
    RegisterComboListener(DeleteRegisterPanel owner, BasePanel parent,
			JComboBox combo, ComboSource cs, StatusBar statusBar) {
	super(parent, combo, cs, statusBar);
    }

    public final void actionPerformed(ActionEvent e) {
	super.actionPerformed(e);
    }
}
