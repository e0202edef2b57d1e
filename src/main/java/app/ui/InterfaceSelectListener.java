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
        panel.settings = AppContext.getSettings();
        String newIface = (String) panel.interfaceCombo.getSelectedItem();
        if (!panel.settings.getInterface().equals(newIface)) {
            if (newIface.equals("Serial") && !AppContext.isSerialAvailable()) {
                panel.statusBar.showMessage(panel.resources.getString("nocomms"));
                panel.interfaceCombo.setSelectedItem("Socket");
                return;
            } else {
                panel.buttonBar.setButtonEnabled(1, true);
            }
        } else {
            panel.applyChanges();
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
