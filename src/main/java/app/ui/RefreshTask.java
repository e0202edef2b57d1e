package app.ui;

final class RefreshTask implements Runnable {
    private StatusBar statusBar;

    RefreshTask(final StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    @Override
    public final void run() {
        this.statusBar.clearNow();
    }
}
