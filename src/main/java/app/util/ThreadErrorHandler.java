/*
 * Handles an uncaught exception by building a shutdown message from bundle text and then showing
 * it in a SystemErrorDialog on the event dispatch thread.
 */
package app.util;

import javax.swing.SwingUtilities;

import app.ui.AppContext;
import app.ui.SystemErrorDialog;

/**
 * Handler for uncaught exceptions. Builds a shutdown message and
 * reports it on the event dispatch thread.
 */
public final class ThreadErrorHandler
    implements Thread.UncaughtExceptionHandler {
    public final String toString() {
	return "MyThreadUncaughtExceptionHandler";
    }

    public ThreadErrorHandler(AppContext app) {
	this.app = app;
    }

    public final void uncaughtException(Thread t, Throwable e) {
	final String message;
	// On out-of-memory, a collection is requested first and the maximum heap is shown in
	// megabytes, so 268435456 bytes gives 256M.
	if (e instanceof OutOfMemoryError) {
	    System.gc();
	    message = AppContext.getBundle().getString("shutdown")
		+ AppContext.getBundle().getString("outofmem")
		+ Runtime.getRuntime().maxMemory()/(1024*1024)
		+ "M)]";
	} else {
	    message = AppContext.getBundle().getString("shutdown")
		+ e.toString();
	    e.printStackTrace();
	}
	
	SwingUtilities.invokeLater(new SystemErrorDialog(this, message));
    }

    final AppContext app;
}
