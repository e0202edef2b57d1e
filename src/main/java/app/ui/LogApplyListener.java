package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LogApplyListener implements ActionListener {
    private LogSettingsPanel logPanel;

    LogApplyListener(LogSettingsPanel logPanel) {
        this.logPanel = logPanel;
    }

    /** Forwards action events to the log settings panel.
     *  @param actionEvent The action event object. */
    public final void actionPerformed(ActionEvent actionEvent) {
        logPanel.applyChanges(actionEvent);
    }
}
