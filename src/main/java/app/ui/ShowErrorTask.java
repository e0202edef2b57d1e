package app.ui;

final class ShowErrorTask implements Runnable {
    private StatusBar statusBar;

    private String    message;

    ShowErrorTask(final StatusBar statusBar, final String line) {
        this.statusBar = statusBar;
        this.message = line;
    }

    @Override
    public final void run() {
        statusBar.showError(message);
    }
}
