/*
 * Switches the settings editor's card layout to the "Edit Logging" card, records it as the current
 * card, then shows the window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the Edit Logging card in the main window.
 *
 */
final class EditLoggingListener implements ActionListener {

    private SettingsEditor mainFrame;

    EditLoggingListener(SettingsEditor m) {
        mainFrame = m;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        mainFrame.currentCard = "Edit Logging";
        mainFrame.cardLayout.show(mainFrame.cardPanel, "Edit Logging");
        mainFrame.showWindow(true);
    }
}
