package app.ui;

import app.util.ThreadErrorHandler;

/**
 * Installs the uncaught exception handler on the current thread.
 */
final class InstallErrorHandlerTask
    implements Runnable {
	InstallErrorHandlerTask(FrontEnd app) {
		this.app = app;
	}

	public final void run() {
		Thread.currentThread().setUncaughtExceptionHandler
			(new ThreadErrorHandler(app.context));
	}

	private FrontEnd app;
}
