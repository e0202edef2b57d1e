/*
 * Runnable that FrontEnd starts in a thread of its own when the main window is built. Nothing in
 * the program hands it anything or reads anything back from it, so it has nothing to do.
 */
package app.comms;

public final class ConnectionWatcher implements Runnable {

    @Override
    public final void run() {
    }
}
