/*
 * Handles the delete button of DeleteRegisterPanel. It reads the chosen register from the panel's
 * combo and deletes it from SlaveData. It then shows a status message and refreshes the main
 * window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model.SlaveData;

/**
 * Delete register on delete button click.
 */
final class DeleteRegisterListener implements ActionListener {
	private DeleteRegisterPanel owner;

	DeleteRegisterListener(DeleteRegisterPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		final String messageId;
		String item;

		// The "Select Register" prompt means nothing is chosen, so the click is ignored; any other
		// item must parse as an integer or parseInt throws.
		if ((item = (String)owner.registerCombo.getSelectedItem())
			.equals("Select Register"))
			return;
		int reg = Integer.parseInt(item);
		messageId = "confirm_delreg";
		// The message is the resource text, then the selected slave and "$" with the register,
		// then "]"; for slave 3 and register 40 it ends "3$40]".
		final String message = owner.resources.getString(messageId)
			+ owner.slaveCombo.getSelectedItem()
			+ "$" + reg + "]";
		
		assert(SlaveData.getRegisterCount() > 0);
		SlaveData.deleteRegister(reg);
		owner.statusBar.showInfo(message);
		AppContext.getMainWindow().refresh();
	}
}
