package app.ui;

final class ClearStatusTask implements Runnable {
    private StatusBar statusBar;

    ClearStatusTask(final StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    @Override
    public final void run() {
        this.statusBar.clearNow();
    }
}
