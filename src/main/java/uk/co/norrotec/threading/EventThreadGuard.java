package uk.co.norrotec.threading;

import java.awt.EventQueue;

/**
 * Checks the thread on which code is running.
 */
public final class EventThreadGuard {

    private EventThreadGuard() {
    }

    // throws if called on the AWT event dispatch thread
    public static void assertNotEventThread() {
        if (EventQueue.isDispatchThread())
            throw new IllegalStateException("Is event dispatch thread");
    }

}
