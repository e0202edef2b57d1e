package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for the edit button and saves the entries of the table panel
 * 
 */
final class EditActionListener implements ActionListener {
	private EntryTablePanel panel;

	/**
	 * Constructor
	 * 
	 * @param panel
	 */
	EditActionListener(EntryTablePanel panel) {
		this.panel = panel;
	}

	@Override
	public String toString() {
		return ("EditActionListener");
	}

	/**
	 * Saves the entries of the table panel
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (panel.saveEntries(0)) {
			panel.disableButtons();
			panel.statusBar.clear();
		}
		AppContext.getMainWindow().refreshLater();

	}
}
