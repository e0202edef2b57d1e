package app.ui;

final class ConstantFieldTask implements Runnable {
    private StatusBar statusBar;

    private String    message;

    ConstantFieldTask(final StatusBar statusBar2, final String line) {
        this.statusBar = statusBar2;
        this.message = line;

    }

    @Override
    public final void run() {
        statusBar.showInfo(message);
    }
}
