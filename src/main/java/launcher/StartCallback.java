package launcher;

import app.ui.AppContext;
import app.ui.FrontEnd;

import javax.swing.SwingUtilities;

import uk.co.norrotec.startup.StartListener;

/**
 * The callback handed to {@code ErrorSink.start} by {@link StartupTask}.
 *
 * <p>Implementation:</p>
 * <ol>
 *   <li>Passes the received flag to
 *       {@link FrontEnd#setRunSlaves(boolean)}.</li>
 *   <li>Creates the main {@link FrontEnd} window with instance name
 *       {@code "Slave"}.</li>
 *   <li>Registers a {@link WindowCloseListener} so the JVM exits when
 *       the window is closed.</li>
 *   <li>Makes the window visible.</li>
 *   <li>Registers the window with {@link AppContext#setFrontEnd}.</li>
 *   <li>Constructs a {@link Launcher} (SAX parser setup).</li>
 *   <li>Enqueues a {@link VersionCheckTask} to complete the
 *       settings-file load (or version check).</li>
 * </ol>
 */
final class StartCallback implements StartListener {

    /**
     * Reference back to the {@link StartupTask} instance so that
     * {@link #started} can access the pre-load parameters
     * ({@code cmdPath}, {@code pathRejected}, {@code file}, {@code statusMessage}).
     */
    private StartupTask startTask;

    /**
     * Constructs a {@code StartCallback} bound to the given
     * {@link StartupTask}.
     *
     * @param startup  the {@code StartupTask} that supplies the initial
     *                 settings parameters
     */
    StartCallback(StartupTask startup) {
        super();
        this.startTask = startup;
    }

    /**
     * Opens the main window and continues the startup sequence.
     *
     * @param istargetversion the flag passed on to
     *        {@link FrontEnd#setRunSlaves(boolean)}
     */
    @Override
    public final void started(boolean istargetversion) {
        FrontEnd.setRunSlaves(istargetversion);
        Launcher.mainWindow = new FrontEnd("Slave", Launcher.app);

        Launcher.mainWindow.addWindowListener(new WindowCloseListener(this));
        Launcher.mainWindow.setVisible(true);

        AppContext.setFrontEnd(Launcher.mainWindow);

        new Launcher();

        SwingUtilities.invokeLater(
                new VersionCheckTask(startTask.cmdPath, startTask.pathRejected,
                                startTask.file, startTask.statusMessage));
    }
}
