package launcher;

import app.ui.AppContext;
import app.ui.StatusBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import uk.co.norrotec.startup.ErrorSink;

/**
 * A {@link Runnable} dispatched by {@link StartCallback} as the final
 * stage of the startup sequence, after the main window is visible.
 *
 * <p>Execution proceeds as follows:</p>
 * <ol>
 *   <li>Obtain the main window's {@link StatusBar}.</li>
 *   <li>If a non-empty command-line path was supplied, {@code pathRejected} is
 *       {@code false}, and the path names an existing file &mdash; load the
 *       settings file from it, then request a garbage collection.</li>
 *   <li>If a command-line path was supplied and {@code pathRejected} is
 *       {@code true} &mdash; display the message composed when the path
 *       was rejected.</li>
 *   <li>Otherwise &mdash; parse the major-version number from
 *       {@code versionno}, call {@link ErrorSink#checkVersion}, and if it
 *       returns {@code false} show the {@code simsets_i} message.</li>
 * </ol>
 */
final class VersionCheckTask implements Runnable {

    /**
     * Path to a simulation-settings file supplied on the command line,
     * or an empty string if none was provided.
     */
    private String cmdPath;

    /**
     * {@code true} if the command-line path was rejected.
     */
    private boolean pathRejected;

    /**
     * The {@link File} object corresponding to {@code cmdPath}.
     * May be {@code null} if no path was given.
     */
    private File file;

    /**
     * The message composed when the command-line path was rejected.
     * Displayed to the user if {@code pathRejected} is {@code true}.
     */
    private String statusMessage;

    /**
     * Captures all values needed by {@link #run()}.
     *
     * @param cmdPath  command-line settings-file path (may be empty)
     * @param pathRejected {@code true} if the command-line path was rejected
     * @param file     {@link File} for {@code cmdPath}, or {@code null}
     * @param text     message to display in the status bar
     */
    VersionCheckTask(String cmdPath, boolean pathRejected, File file, String text) {
        this.cmdPath = cmdPath;
        this.pathRejected = pathRejected;
        this.file = file;
        this.statusMessage = text;
    }

    /**
     * Executes the settings-load or version-check sequence on the EDT.
     */
    @Override
    public final void run() {
        StatusBar statusBar = Launcher.mainWindow.getStatusBar();

        if (!cmdPath.equals("") && pathRejected == false && file.isFile()) {
            /*
             * A settings file was supplied on the command line and
             * accepted.  Attempt to load it.
             */
            FileInputStream checkin;
            try {
                checkin = new FileInputStream(new File(cmdPath));
            } catch (FileNotFoundException f) {
                String err = f.getMessage();
                if (err != null && !err.equals("")) {
                    statusBar.showError(Launcher.errorMessages.getString("openerr") + " [" + err + "]");
                } else {
                    statusBar.showError(Launcher.errorMessages.getString("openerr"));
                }
                return;
            }

            /* Record the path of the settings file being loaded */
            Launcher.settings.setSetsPath(
                    AppContext.getDefaultPath() + File.separator +
                    (new File(cmdPath)).getName());

            int res = AppContext.getMainWindow().loadSettings(checkin);
            if (res == 0) {
                AppContext.getTraceController().setEnabled(
                        Launcher.settings.isEnableTrace());
            } else {
                Launcher.settings.setSetsPath("None");
            }

            System.gc();

        } else if (!cmdPath.equals("") && pathRejected == true) {
            /*
             * The command-line path was rejected.  Show the message that
             * was composed earlier.
             */
            statusBar.showError(statusMessage);

        } else {
            /*
             * No usable command-line file; run a version check
             * against the version number embedded in the resources.
             */
            String versionno = Launcher.configBundle.getString("versionno");
            int dot1 = versionno.indexOf(".");
            int majorvno = Integer.parseInt(versionno.substring(0, dot1));
            int progcode = Integer.parseInt(
                            Launcher.configBundle.getString("progcode"));

            if (!ErrorSink.checkVersion(progcode, majorvno)) {
                statusBar.showInfo(Launcher.messages.getString("simsets_i"));
            }
        }
    }
}
