/*
 * A slave combo listener for DeleteRegisterPanel whose construction and action both defer entirely
 * to ComboBoxListener; the owner argument is not kept.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * Select slave entry from the slave combo box.
 */
final class SlaveComboListener extends ComboBoxListener {
	SlaveComboListener(DeleteRegisterPanel owner, BasePanel parent,
			   JComboBox combo, ComboSource cs,
			   StatusBar statusBar) {
		super(parent, combo, cs, statusBar);
	}

	public final void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

}
