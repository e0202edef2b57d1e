/*
 * Passes each action event it receives to the log settings panel's fileSelected method, keeping
 * only the panel reference.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards action events to the log settings panel. */
final class LogFileChooserListener implements ActionListener {
    private LogSettingsPanel logPanel;

    LogFileChooserListener(LogSettingsPanel logPanel) {
        this.logPanel = logPanel;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        logPanel.fileSelected(actionEvent);
    }
}
