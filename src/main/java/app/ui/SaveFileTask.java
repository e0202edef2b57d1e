package app.ui;

import java.io.File;

import app.error.RangeException;

final class SaveFileTask implements Runnable {
    private File       file;

    private SaveTarget target;

    SaveFileTask(final SaveTarget target, final File file) {
        this.target = target;
        this.file = file;
    }

    @Override
    public final void run() {
        try {
            target.menu.saveSettingsTo(file);
            target.menu.statusLog.clear();
        }
        catch (final RangeException e) {
            target.menu.statusLog.showError(target.menu.errorMessages.getString("saveabort") + e.getMessage());
        }
    }
}
