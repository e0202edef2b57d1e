package launcher;

import app.util.ThreadErrorHandler;

import java.io.File;

import uk.co.norrotec.startup.ErrorSink;

/**
 * A {@link Runnable} enqueued by {@link Launcher#start} and run on the
 * Swing Event Dispatch Thread.  When dispatched, it:
 *
 * <ol>
 *   <li>Installs a {@link ThreadErrorHandler} as the uncaught exception
 *       handler for the EDT.</li>
 *   <li>Looks up the {@code progcode}, {@code versionno} and
 *       {@code progname} keys from {@link Launcher#configBundle}, parses the
 *       program code as an integer, and calls {@link ErrorSink#start}.
 *       The callback is a {@link StartCallback}, which opens the main
 *       window.</li>
 * </ol>
 */
final class StartupTask implements Runnable {

    /**
     * Path to a simulation-settings file supplied on the command line,
     * or an empty string.
     */
    final String cmdPath;

    /**
     * {@code true} if the command-line path was rejected.
     */
    final boolean pathRejected;

    /**
     * The file built from the command-line path; {@code null} if no path
     * was given.
     */
    final File file;

    /**
     * The message describing why the command-line path was rejected.
     * Displayed in the status bar after the main window has been opened.
     */
    final String statusMessage;

    /**
     * Constructs a {@code StartupTask} capturing the initial settings
     * state needed by the deferred UI-open sequence.
     *
     * @param cmdPath       command-line settings-file path (may be empty)
     * @param pathRejected  {@code true} if the command-line path was rejected
     * @param file          the command-line {@link File}, or {@code null}
     * @param statusMessage message to show in the status bar
     */
    StartupTask(String cmdPath, boolean pathRejected, File file, String statusMessage) {
        super();
        this.cmdPath = cmdPath;
        this.pathRejected = pathRejected;
        this.file = file;
        this.statusMessage = statusMessage;
    }

    /**
     * Runs on the Swing EDT.  Installs the thread error handler and hands
     * over to {@link ErrorSink#start}.
     */
    @Override
    public final void run() {
        Thread.currentThread().setUncaughtExceptionHandler(
                new ThreadErrorHandler(Launcher.app));

        /* Extract program code, version number and name from the resource bundle */
        int progcode = Integer.parseInt(Launcher.configBundle.getString("progcode"));
        String versionno = Launcher.configBundle.getString("versionno");
        String progname = Launcher.configBundle.getString("progname");

        /*
         * The callback (StartCallback) continues the startup sequence.
         */
        ErrorSink.start(progcode, versionno, progname,
                   new StartCallback(this));
    }
}
