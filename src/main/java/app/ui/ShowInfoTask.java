package app.ui;

final class ShowInfoTask implements Runnable {
    private StatusBar statusBar;

    private String    message;

    ShowInfoTask(final StatusBar statusBar2, final String line) {
        this.statusBar = statusBar2;
        this.message = line;

    }

    @Override
    public final void run() {
        statusBar.showInfo(message);
    }
}
