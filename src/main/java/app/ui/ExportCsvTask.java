/*
 * Runnable that defers a CSV export: run hands the stored file to the owning action's owner's
 * exportCsvFile.
 */
package app.ui;

import java.io.File;

final class ExportCsvTask implements Runnable {

    private File file;
    private ExportCsvAction owner;

    ExportCsvTask(ExportCsvAction e, File f) {
        owner = e;
        file = f;
    }

    @Override
    public final void run() {
        owner.owner.exportCsvFile(file);
    }
}
