/*
 * Keeps a RegisterTable's table selection in step with a bound property whose new value is a row
 * number held as a string. Every change first repaints the table. It then either clears the
 * selection or selects the given row when that row is not already selected.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
* Defines a listener for tracking changes to bound properties relating to the
* selected slave environment.
*/
final class SelectionHandler implements PropertyChangeListener {
    private RegisterTable table;

    SelectionHandler(RegisterTable obj) {
      table = obj;
    }
    @Override
    public final String toString() {
      return "ATable.MyPropertyChListen";
    }

    /**
     * Implements <code>PropertyChangeListener.propertyChange()</code>.
     *
     * @param event a <code>PropertyChangeEvent</code> encapsulating the details
     *        of the change to the property which is being monitored.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
      Object newVal = event.getNewValue();

      // The revalidate and repaint run on every event, before any selection change.
      table.table.revalidate();
      table.table.repaint();

      // An empty new value means no row is selected, so the selection is cleared and nothing is
      // parsed.
      if (newVal == "") {
        table.table.clearSelection();
        return;
      }

      int selectedIndex = table.getSelectedRowIndex();
      // The new value must be a decimal integer string; otherwise parseInt throws
      // NumberFormatException.
      int selectedRow = Integer.parseInt( (String) newVal);

      int rowId = table.findRowByIndex(selectedRow);
      // selectRow runs only when findRowByIndex gives a row other than the one already selected,
      // so the same row is not selected again.
      if (selectedIndex != rowId) {
          table.selectRow(selectedRow);
      }
    }
  }
