/*
 * Opens the settings editor on tab 15 when the selected cell of the environment table is in column
 * 4; any other column does nothing.
 */
package app.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Brings the settings editor to the front and shows tab 15 when a cell in column
 * 4 is selected.
 *
 */
final class EditColumnListener implements ActionListener {

    private EnvironmentTable table;

    EditColumnListener(EnvironmentTable t) {
        table = t;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();

        if (col != 4) {
            return;
        }

        SettingsEditor mainFrame = table.owner.getSettingsEditor();
        JFrame frame = (JFrame) SettingsEditor.getWindow();
        // Setting NORMAL restores the editor window from a minimized or maximized state before it
        // is shown and brought to the front.
        frame.setExtendedState(Frame.NORMAL);

        // A hidden editor is shown first; tab 15 is selected in both branches.
        if (!SettingsEditor.isWindowVisible()) {
            mainFrame.showWindow(true);
            mainFrame.showSlaveTab(15);
        } else {
            mainFrame.showSlaveTab(15);
        }

        SettingsEditor.getWindow().toFront();
    }
}
