/*
 * Asks for a target file with the save chooser. Unless the user cancels, it shows a saving
 * message, repaints and queues a SaveFileTask for that file on the event thread. chooseFile
 * receives true here, where OpenFileAction passes false.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

// "Save File" Action Listener
final class SaveFileAction implements ActionListener {
     final MainMenu mainWindow;

    SaveFileAction(MainMenu mbw) {
        mainWindow = mbw;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

    mainWindow.host.getStatusBar().clear();  // cls status log

    // chooseFile returns instance of File for user selected path \ filename
    File fil = mainWindow.chooseFile(mainWindow.svFileChooser, true);
     if (fil == null) {
       return; // Cancel button pressed in Save dialog
     }
    mainWindow.statusLog.showInfo("Saving data to XML file ...");
    mainWindow.host.repaintFrame();
    // Deferring the save lets the message and repaint appear before saving starts.
    SwingUtilities.invokeLater(new SaveFileTask(this, fil));
   }

 }
