package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * Select a server entry from the server combo box.
 */
final class ServerComboListener extends ComboBoxListener {
    ServerComboListener(DeleteRegisterPanel owner, BasePanel parent,
			JComboBox combo, ComboSource cs, StatusBar statusBar) {
	super(parent, combo, cs, statusBar);
    }

    public final void actionPerformed(ActionEvent e) {
	super.actionPerformed(e);
    }
}
