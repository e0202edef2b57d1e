/*
 * Keeps the logging panel's controls in step with the stored log settings. On each property change
 * it compares the new value with the matching control and updates the control only when they
 * differ, so programmatic updates do not fire needless control events. Property names it does not
 * recognise are ignored.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Property change listener for the log configuration panel.
 */
final class LogPanelPropListener implements PropertyChangeListener {
    private LogSettingsPanel logPanel;

    LogPanelPropListener(LogSettingsPanel logPanel) {
        this.logPanel = logPanel;
    }

    /** {@inheritDoc} Returns a writeable name for the class */
    @Override
    public final String toString() {
        // Fixed name for this listener, independent of the panel's state.
        return "CommonSettingsPropChListener LogPanel";
    }

    /** {@inheritDoc} */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        boolean enable;
        String propName = event.getPropertyName();
        // Every value is read as a String; Boolean.parseBoolean gives true only for "true" in any
        // case, so null or any other text counts as disabled.
        String newValue = (String) event.getNewValue();
        String labelText = "Model-GUI differ-change GUI " + toString();
        int logLevel;
        if (propName.equals("logtowin")) {
            enable = Boolean.parseBoolean(newValue);
            if (enable != logPanel.towCheckBox.isSelected()) {
                logPanel.towCheckBox.setSelected(enable);
            }
        } else if (propName.equals("logtofile")) {
            enable = Boolean.parseBoolean(newValue);
            if (enable != logPanel.tofCheckBox.isSelected()) {
                logPanel.tofCheckBox.setSelected(enable);
            }
            // The path, name and size fields follow the log-to-file flag, and this runs even when
            // the check box already matched.
            logPanel.setLogFieldsEnabled(enable);
        } else if (propName.equals("logpathname")) {
            // Path and name are read from the settings object rather than from the event, so one
            // event refreshes both fields and the chooser's selected file together.
            String pathname = logPanel.settings.getLogPath();
            String filename = logPanel.settings.getLogFileName();
            if (!pathname.equals(logPanel.pathField.getText())) {
                logPanel.pathField.setText(pathname);
            }
            if (!filename.equals(logPanel.nameField.getText())) {
                logPanel.nameField.setText(filename);
            }
            logPanel.fileChooser.setSelectedFile(new File(pathname, filename));
        } else if (propName.equals("logsize")) {
            if (!newValue.equals(logPanel.sizeField.getText())) {
                logPanel.sizeField.setText(newValue);
            }
        } else if (propName.equals("lograw")) {
            enable = Boolean.parseBoolean(newValue);
            if (enable != logPanel.rawCheckBox.isSelected()) {
                logPanel.rawCheckBox.setSelected(enable);
                // Raw-byte logging in the controller is switched only when the check box actually
                // changes.
                logPanel.logController.setBytesEnabled(enable);
            }
        } else if (propName.equals("loginterp")) {
            // Non-numeric text makes parseInt throw NumberFormatException; the number is compared
            // with the selected index of the interpretation button group.
            logLevel = Integer.parseInt(newValue);
            if (logLevel != logPanel.getSelectedIndex(logPanel.interpGroup)) {
                logPanel.setSelectedIndex(logLevel, logPanel.interpGroup);
                logPanel.setLogLevel(logLevel);
            }
        }
    }
}
