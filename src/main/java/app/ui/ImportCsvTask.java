/*
 * Runnable that defers a CSV import: run hands the stored file to the owning action's owner's
 * importCsvFile.
 */
package app.ui;

import java.io.File;

final class ImportCsvTask implements Runnable {

    private ImportCsvAction owner;
    private File file;

    ImportCsvTask(ImportCsvAction e, File f) {
        owner = e;
        file = f;
    }

    @Override
    public final void run() {
        owner.owner.importCsvFile(file);
    }
}
