package app.ui;

import javax.swing.SwingUtilities;

/**
 * Handler for uncaught exceptions. Builds a shutdown message and
 * reports it on the event dispatch thread.
 */
final class ErrorReporter
    implements Thread.UncaughtExceptionHandler {
    public final String toString() {
	return "MyThreadUncaughtExceptionHandler";
    }

    ErrorReporter(FrontEnd app, FrontEnd main) {
	this.app = app;
    }

    public final void uncaughtException(Thread t, Throwable e) {
	final String message;
	if (e instanceof OutOfMemoryError) {
	    System.gc();
	    message = FrontEnd.bundle.getString("shutdown")
		+ FrontEnd.bundle.getString("outofmem")
		+ Runtime.getRuntime().maxMemory()/(1024*1024)
		+ "M)]";
	} else {
	    message = FrontEnd.bundle.getString("shutdown")
		+ e.toString();
	    e.printStackTrace();
	}
	
	SwingUtilities.invokeLater(new SystemErrorDialog(this, message));
    }

    final FrontEnd app;
}
