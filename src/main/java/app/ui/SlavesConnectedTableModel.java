/*
 * Table model that shows each row's ModbusSettings as a slave id and a connected flag, and lets
 * only the connected flag be edited. getValueAt and setValueAt cast every row object to
 * ModbusSettings, so rows must hold only that type. isLoaded compares each row with the SlaveList
 * entry at the same index, so both lists must line up row for row. setValueAt uses that comparison
 * to choose between a single-cell update and a TableUpdateEvent.
 */
package app.ui;

import javax.swing.JFrame;

import app.model.SlaveList;
import app.model.ModbusSettings;

public final class SlavesConnectedTableModel extends CommonTableModel {
    SlavesConnectedTableModel(JFrame parent, AppContext ac) {
        super(parent, ac);

        // The headers use HTML so Swing draws each one on two lines. Their order must match the
        // column indices handled in getValueAt and setValueAt.
        columnNames = new String[] {
                "<html>Slave<br>Id</html>",
                "<html>Connected/<br>Disconnected</html>"
      };
      // Declaring column 1 as Boolean makes a JTable use its default check-box renderer for that
      // column.
      columnClasses = new Class[] { String.class, Boolean.class };
    }

    @Override
    public final String toString() {
      return "(SlavesConnectedTableModel)";
    }

    @Override
    public final Object getValueAt(int row, int col) {
      ModbusSettings ss = (ModbusSettings) rows.get(row);

      switch (col) {
      case 0:
          {
              // The id is converted to text and parsed back, which gives a Short with the same
              // value; for example, id 17 yields Short 17.
              return Short.valueOf(Short.toString(ss.getSlaveId()));
          }

      case 1:
          {
              Boolean sc;

              // Converts the connected flag to a Boolean through its string form, so the result
              // always equals isSlaveConnected().
              return Boolean.valueOf((sc = new Boolean(ss.isSlaveConnected())).
                                     toString());
      }

      default:
      {
          // Any column other than 0 or 1 is rejected, so a new column needs its own case here.
          throw new IllegalArgumentException("Col[" + col + "]");
      }
      }
    }

    @Override
    public final void setValueAt(Object aValue, int row, int col) {
        ModbusSettings ss = (ModbusSettings) rows.get(row);
        // The new value is compared as trimmed text, so aValue must not be null.
        String newVal = aValue.toString().trim();
        String s = " [" + newVal + "] old [";

        switch (col) {

        case 1:
        {
            String str_slaveConn = "slaveconnected";
            // The value is written only when the stored text differs, so setting the same value
            // fires no event.
            if (!ss.getProperty(str_slaveConn).equals(newVal)) {
                // The original untrimmed object is stored, not newVal.
                ss.setProperty(str_slaveConn, aValue);

                // When isLoaded reports a mismatch with SlaveList, only this cell is refreshed.
                // Otherwise listeners receive a TableUpdateEvent with code 2.
                if (isLoaded()) {
                    fireTableCellUpdated(row, col);
                }
                else {
                  fireTableChanged(new TableUpdateEvent(this, this, 2));
                }
                return;
            }
            return;
        }

        default:
        {
            // Only column 1 is editable; column 0 and any other index throw.
            throw new IllegalArgumentException("Col [" + col + "]");
        }

        } // /~switch
    } // /~ setValueAt()

    @Override
    final void onSelectionChanged(ModbusSettings oldModel,
                                ModbusSettings newModel) {
        // The loop starts at 1 because only the connected column is copied. With two columns it
        // runs exactly once.
        for (int col = 1; col < columnNames.length; col++) {
            switch (col) {
            case 1:
                // Copies newModel's connected flag onto oldModel only when the two differ.
                if (oldModel.isSlaveConnected() != newModel.isSlaveConnected()) {
                  oldModel.setSlaveConnected(newModel.isSlaveConnected());
                }
                break;

            default:
                throw new IllegalArgumentException("Col [" + 2 + "]");
            }
      }
    }

    @Override
    final boolean isLoaded() {
        // Returns true at the first row whose connected flag differs from the SlaveList entry at
        // the same index. Returns false when every row matches or rows is empty.
        for (int row = 0; row < rows.size(); row++) {
            ModbusSettings rowModel;

            // get new settings from SlaveList
            rowModel = (ModbusSettings) SlaveList.getSettings(row);
            // get stored settings
            ModbusSettings model = (ModbusSettings) rows.get(row);

            if (model.isSlaveConnected() != rowModel.isSlaveConnected()) {
                return true;
            }
        }
        return false;
    }
}
