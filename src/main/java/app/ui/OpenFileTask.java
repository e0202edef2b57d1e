/*
 * Loads settings from a chosen file. It saves the current sets path, points setspath at the new
 * file, then calls loadSettings. If loadSettings returns nonzero or the file cannot be opened, the
 * old path is restored, so a failed load leaves the previous path in place. Open errors are shown
 * in the menu window's status log using the openerr text.
 */
package app.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class OpenFileTask implements Runnable {
    private File file;
    private OpenFileAction openFileAction;

    OpenFileTask(OpenFileAction ofa, File is) {
        openFileAction = ofa;
        file = is;
    }

    @Override
    public final void run() {
        openFileAction.mainWindow.setsPath = openFileAction.mainWindow.settings.getSetsPath();  // save \ store old sets path
        try {
            // Set before loadSettings runs, so anything that reads setspath during the load gets
            // the new file's path.
            openFileAction.mainWindow.settings.setProperty("setspath", file.getPath());
            // A return value of zero counts as success; any other value triggers the restore
            // below.
            int loadOk = openFileAction.mainWindow.loadSettings(new FileInputStream(file)); // read - open file input stream
            if (loadOk != 0) { // something wrong, exception caught
                openFileAction.mainWindow.settings.setSetsPath(openFileAction.mainWindow.setsPath);  // restore original simulation path
            }
            System.gc(); // suggest java to perform garbage collection

        }
        catch (FileNotFoundException e) {
            String se = "";
            // When a message is present, it is appended in brackets after the openerr text.
            if ( (se = e.getMessage()) != null && !se.equals("")) {
                openFileAction.mainWindow.statusLog.showError(openFileAction.mainWindow.errorMessages.getString(
                        "openerr") + " [" + se + "]");
            }
            else {
                openFileAction.mainWindow.statusLog.showError(openFileAction.mainWindow.errorMessages.getString(
                        "openerr"));
            }
            openFileAction.mainWindow.settings.setSetsPath(openFileAction.mainWindow.setsPath);  // restore original simulation path
        }
    }
}
