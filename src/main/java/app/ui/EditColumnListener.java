package app.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Brings the main window to the front and shows tab 15 when a cell in column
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

        MainFrame mainFrame = table.owner.getMainFrameView();
        JFrame frame = (JFrame) MainFrame.getWindow();
        frame.setExtendedState(Frame.NORMAL);

        if (!MainFrame.isWindowVisible()) {
            mainFrame.showWindow(true);
            mainFrame.showSlaveTab(15);
        } else {
            mainFrame.showSlaveTab(15);
        }

        MainFrame.getWindow().toFront();
    }
}
