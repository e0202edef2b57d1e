/*
 * Shows a choice dialog listing the menu window's example settings files. If one is picked, the
 * choice is reported in the status log and an OpenExampleTask with it is queued on the event
 * thread. exampleName is used as the dialog's title and dialogTitle as its message text.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class OpenExampleAction implements ActionListener {
    final MainMenu mainWindow;
    private String exampleName;
    private String dialogTitle;

    OpenExampleAction(MainMenu mbw, String exampleName) {
        mainWindow = mbw;
        this.exampleName = exampleName;
        // JOptionPane renders the newlines in this message as blank lines below the text.
        dialogTitle = new String("Please select an example simulation                               \n\n");
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        mainWindow.host.getStatusBar().clear();

        // The third element of settingFiles is the default choice, so the array needs at least
        // three entries or the indexing throws.
        Object selectedFile =
       JOptionPane.showInputDialog(mainWindow.frame,
                                 dialogTitle,
                                 exampleName,
                                 JOptionPane.PLAIN_MESSAGE,
                                 null,
                                 mainWindow.setsFiles,
                                 mainWindow.setsFiles[2]);

       mainWindow.host.repaintFrame();       // repaint (clear diag window) before showing message in status bar

       mainWindow.statusLog.clear();       // clear status log

      // A null result also comes back when the dialog is closed without choosing.
      if (selectedFile == null) { // Cancel buton pressed on Open Diag Box
        return;
      } else {
        mainWindow.statusLog.showInfo("Loading simulation example: \"" + (String) selectedFile + "\" ... ");
      }
      // The task runs later on the event thread, so the info message paints before it.
      SwingUtilities.invokeLater(new OpenExampleTask(this, selectedFile));
    }
}
