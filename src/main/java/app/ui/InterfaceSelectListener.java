/*
 * Reacts to a choice in the interface-type combo box by swapping the panel's content between the
 * socket and serial sub-panels, and refuses Serial when serial communication is not available.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InterfaceSelectListener implements ActionListener {
    private InterfacePanel panel;

    InterfaceSelectListener(InterfacePanel panel) {
        this.panel = panel;
    }

    /** Process changes in the interface type combo box. */
    public final void actionPerformed(ActionEvent event) {
        panel.settings = AppContext.getProperties();
        String newIface = (String) panel.interfaceCombo.getSelectedItem();
        // A choice that differs from the stored type enables button index 1; picking the stored
        // type again instead lets the panel recheck its inputs.
        if (!panel.settings.getInterfaceType().equals(newIface)) {
            if (newIface.equals("Serial") && !AppContext.isSerialAvailable()) {
                panel.statusBar.showError(panel.resources.getString("nocomms"));
                // Changing the selection fires this listener again with "Socket", which then
                // installs the socket panel, so the return leaves the layout to that second call.
                panel.interfaceCombo.setSelectedItem("Socket");
                return;
            } else {
                panel.buttonBar.setButtonEnabled(1, true);
            }
        } else {
            panel.onInputChanged();
        }
        panel.contentPanel.removeAll();
        if (newIface.equals("Socket")) {
            panel.contentPanel.add(panel.socketPanel);
        } else {
            panel.contentPanel.add(panel.serialPanel);
        }
        panel.contentPanel.revalidate();
        panel.contentPanel.repaint();
    }
}
