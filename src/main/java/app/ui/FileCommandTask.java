package app.ui;

import java.io.File;

final class FileCommandTask implements Runnable {

    private File file;
    private ExportCsvAction owner;

    FileCommandTask(ExportCsvAction e, File f) {
        owner = e;
        file = f;
    }

    @Override
    public final void run() {
        owner.owner.exportCsvFile(file);
    }
}
