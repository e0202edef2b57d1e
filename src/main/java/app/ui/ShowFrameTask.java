package app.ui;

/**
 * Installs the uncaught exception handler on the current thread.
 */
final class ShowFrameTask
    implements Runnable {
	ShowFrameTask(FrontEnd app) {
		this.app = app;
	}

	public final void run() {
		Thread.currentThread().setUncaughtExceptionHandler
			(new ErrorReporter(app, FrontEnd.instance));
	}

	private FrontEnd app;
}
