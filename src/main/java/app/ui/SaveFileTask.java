package app.ui;

import java.io.File;

import app.error.RangeException;

final class SaveFileTask implements Runnable {
    private File       file;

    private SaveFileAction target;

    SaveFileTask(final SaveFileAction target, final File file) {
        this.target = target;
        this.file = file;
    }

    @Override
    public final void run() {
        try {
            target.mainWindow.saveSettingsTo(file);
            target.mainWindow.statusLog.clear();
        }
        catch (final RangeException e) {
            target.mainWindow.statusLog.showError(target.mainWindow.errorMessages.getString("saveabort") + e.getMessage());
        }
    }
}
