/*
 * Prepares for and starts opening a settings file. It ends any cell edit in the selected slave's
 * table, refreshes the master table in multi-slave mode and updates the panels. It then asks the
 * user for a file. The load itself is handed to an OpenFileTask placed on the event queue.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

import app.model.SlaveList;

final class OpenFileAction implements ActionListener {
    final MainMenu mainWindow;

    OpenFileAction(MainMenu mbw) {
        mainWindow = mbw;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // With no entries there is no selected slave table whose editing needs stopping.
        if (SlaveList.count() != 0) {
            short selectedSlave = SlaveList.getSelectedSlaveId();
            RegisterTable slaveTab = (RegisterTable) FrontEnd.getSlaveTable(selectedSlave);
            // Ends the table edit before the table's data is replaced.
            slaveTab.stopEditing();
        }

        if (AppContext.isMultiSim()) {
            FrontEnd.getEnvTable().cancelEditing();
        }

        mainWindow.context.getSettingsEditor().updatePanels();

        mainWindow.host.getStatusBar().clear();

        File fil = mainWindow.chooseFile(mainWindow.opFileChooser, false);
        if (fil == null) {
            return; // Cancel button pressed in Open dialog
        }
        // Repainting clears the closed chooser from the screen before the status text appears.
        mainWindow.host.repaintFrame();

        mainWindow.statusLog.showInfo("Loading XML file ...");

        // Deferring the load lets the info message and the repaint show before loading runs.
        SwingUtilities.invokeLater(new OpenFileTask(this, fil));
    }
}
