/*
 * Wraps the call in a Runnable so it can be queued and run later rather than at the point of the
 * change.
 */
package app.ui;

/**
 * Fires a table-data-changed event on the environment table model.
 */
final class TableRefreshTask implements Runnable {
    private EnvironmentTableModel table;

    TableRefreshTask(EnvironmentTableModel mtm) {
      table = mtm;
    }
    @Override
    public final void run() {
      table.fireTableDataChanged();
    }
 }
