package app.ui;

import java.io.File;

final class FileLoadTask implements Runnable {

    private ImportCsvAction owner;
    private File file;

    FileLoadTask(ImportCsvAction e, File f) {
        owner = e;
        file = f;
    }

    @Override
    public final void run() {
        owner.owner.importCsvFile(file);
    }
}
