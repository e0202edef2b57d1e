/*
 * Defers an EnvironmentTableModel.updateRows call. The selected flag, row and column are captured at
 * construction and passed unchanged when run, so the call uses the values from queue time, not run
 * time.
 */
package app.ui;

/**
 * <code>TableUpdateTask</code> updates rows of the environment table model.
 */
final class TableUpdateTask implements Runnable {
    private EnvironmentTableModel table;
    private boolean selected;
    private int row;
    private int col;

    TableUpdateTask (EnvironmentTableModel mtm, boolean select, int r, int c) {
      table = mtm;
      selected = select;
      row = r;
      col = c;
    }
    @Override
    public final void run() {
      table.updateRows(selected, row, col);
    }
 }
