package app.ui;

final class FieldCallTask implements Runnable {
    private StatusBar statusBar;

    private String    message;

    FieldCallTask(final StatusBar statusBar, final String line) {
        this.statusBar = statusBar;
        this.message = line;
    }

    @Override
    public final void run() {
        statusBar.showError(message);
    }
}
