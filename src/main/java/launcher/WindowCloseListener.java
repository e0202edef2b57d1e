package launcher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Terminates the JVM when the main window is closed.
 *
 * <p>This class extends {@link WindowAdapter} and overrides only
 * {@link #windowClosing}, which calls {@code System.exit(0)}.  All
 * other window-listener callbacks inherit the no-op behaviour from
 * {@link WindowAdapter}.</p>
 */
final class WindowCloseListener extends WindowAdapter {

    /**
     * Constructs the listener.
     *
     * @param startcallback  the creating {@link StartCallback} (not used)
     */
    WindowCloseListener(StartCallback startcallback) {
        super();
    }

    /**
     * Called by the windowing system when the user has requested the
     * window to close.  Calls {@link System#exit(int)} with status 0.
     *
     * @param e  the window event that triggered the call (ignored)
     */
    @Override
    public final void windowClosing(final WindowEvent e) {
        System.exit(0);
    }
}
