package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table model event for row 1 that carries the custom event type 2.
 */
public final class TableUpdateEvent extends TableModelEvent {
  public TableUpdateEvent(
      CommonTableModel source, final TableModel model, int column) {
    super(model, 1);
    type = 2;
  }
}
