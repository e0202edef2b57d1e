package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Receives events from the browse button the logging panel.
 *  One listener is created for the button. */
final class BrowseActionListener implements ActionListener {
    private LogSettingsPanel logPanel;

    BrowseActionListener(LogSettingsPanel logPanel) {
        this.logPanel = logPanel;
    }

    /** Receives events from the log file browse button. Called when
     *  the button is pressed.*/
    public final void actionPerformed(ActionEvent actionEvent) {
        logPanel.fileChooser.showDialog(logPanel.parentWindow, "Select");
    }
}
