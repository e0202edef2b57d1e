package app.ui;

final class ShowWarningTask implements Runnable {
    private StatusBar statusBar;

    private String    message;

    ShowWarningTask(final StatusBar statusBar, final String line) {
        this.statusBar = statusBar;
        this.message = line;
    }

    @Override
    public final void run() {
        statusBar.showWarning(message);
    }
}
