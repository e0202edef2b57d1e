package app.ui;

final class OtherFieldTask implements Runnable {
    private StatusBar statusBar;

    private String    message;

    OtherFieldTask(final StatusBar statusBar, final String line) {
        this.statusBar = statusBar;
        this.message = line;
    }

    @Override
    public final void run() {
        statusBar.showWarning(message);
    }
}
