/*
 * Runnable that opens an example simulation whose path it looks up under the stored key, then
 * requests garbage collection.
 */
package app.ui;

final class OpenExampleTask implements Runnable {

    private OpenExampleAction owner;
    private Object key;

    OpenExampleTask(OpenExampleAction o, Object k) {
        owner = o;
        key = k;
    }

    @Override
    public final void run() {
        // Both the key and the found value are cast to String.
        String path = (String) owner.mainWindow.setsNames.get((String) key);
        owner.mainWindow.openSimulation(path);
        System.gc();
    }
}
