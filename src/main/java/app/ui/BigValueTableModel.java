/*
 * Shows each slave's settings as a four-column table: the slave id, then three boolean flags for
 * little-endian order, word registers and word count. Cells are read from the settings object held
 * in each row. Edits are written as named string properties, and then a table event is fired.
 * isLoaded compares row i with SlaveList.getSettings(i), so the rows must stay in the same order
 * as that list.
 */
package app.ui;

import javax.swing.JFrame;

import app.model.SlaveList;
import app.model.ModbusSettings;

public final class BigValueTableModel extends CommonTableModel
{
   BigValueTableModel(JFrame mainFrame, AppContext context)
   {
      super(mainFrame, context);
      // The HTML break tags split each header over two lines.
      this.columnNames = new String[] { "<html>Slave<br>Id</html>",
            "<html>Little<br>Endian</html>",
            "<html>Holding/Input :<br>Word Registers</html>",
            "<html>Holding/Input :<br>Word Count</html>" };

      // Set up column classes (data types for cells)
      this.columnClasses = new Class[] { String.class, Boolean.class, Boolean.class, Boolean.class };
   }


   @Override
   public final String toString()
   {
      return "(BigValTableModel)";
   }


   @Override
   public final Object getValueAt(int row, int col)
   {
      Boolean bool;
      // Every row must hold a ModbusSettings, or this cast throws ClassCastException.
      ModbusSettings targetSettings = (ModbusSettings) this.rows.get(row);
      switch (col)
      {
         case 0:
            // The slave id goes through its text form to a Short, for example 7 becomes "7" and
            // then Short 7.
            return Short.valueOf(Short.toString(targetSettings.getSlaveId()));

         case 1:
            // The Boolean round trip through text returns the same flag value.
            bool = new Boolean(targetSettings.isLittleEndian());
            return Boolean.valueOf(bool.toString());

         case 2:
            bool = new Boolean(targetSettings.isWordRegs());
            return Boolean.valueOf(bool.toString());

         case 3:
            bool = new Boolean(targetSettings.isWordCount());
            return Boolean.valueOf(bool.toString());

      }

      // Any column outside 0 to 3 ends here.
      throw new IllegalArgumentException("Col[" + col + "]");
   }


   @Override
   public final void setValueAt(Object value, int row, int col)
   {
      ModbusSettings targetSettings = (ModbusSettings) this.rows.get(row);
      // Only the trimmed text is used for the comparison, so an input of " true " matches a stored
      // "true" and nothing changes; a null value throws NullPointerException here.
      String newValue = value.toString().trim();
      String message = " [" + newValue + "] old [";
      String key;
      switch (col)
      {
         case 1:
            key = "littleendian";
            // An unchanged value returns early, so no event is fired.
            if (targetSettings.getProperty(key).equals(newValue))
               return;
            targetSettings.setProperty(key, value);
            break;

         case 2:
            key = "wordregs";
            if (targetSettings.getProperty(key).equals(newValue))
               return;
            targetSettings.setProperty(key, value);
            break;

         case 3:
            key = "wordcount";
            if (targetSettings.getProperty(key).equals(newValue))
               return;
            targetSettings.setProperty(key, value);
            break;

         default:
            // Column 0, the slave id, cannot be set here and throws like any unknown column.
            throw new IllegalArgumentException("Col [" + col + "]");
      }
      // When any row now differs from SlaveList, only this cell is reported as updated.
      if (isLoaded())
      {
         fireTableCellUpdated(row, col);
         return;
      }
      // If every row matches SlaveList, a whole-table TableUpdateEvent with code 2 is fired
      // instead.
      fireTableChanged(new TableUpdateEvent(this, this, 2));
   }


   @Override
   final void onSelectionChanged(ModbusSettings model, ModbusSettings tab)
   {
      // Starts at 1 so the slave id is skipped. A column added to columnNames without a matching
      // case hits the default branch and throws.
      for (int i = 1; i < this.columnNames.length; i++ )
         switch (i)
         {
            case 1:
               // endianness, true = little, false = big
               if (model.isLittleEndian() != tab.isLittleEndian())
                  model.setLittleEndian(tab.isLittleEndian());
               break;

            case 2:
               if (model.isWordRegs() != tab.isWordRegs())
                  model.setWordRegs(tab.isWordRegs());
               break;

            case 3:
               if (model.isWordCount() != tab.isWordCount())
                  model.setWordCount(tab.isWordCount());
               break;

            default:
               throw new IllegalArgumentException("Col [" + i + "]");
         }
   }


   // check if changes have been made to the table
   @Override
   final boolean isLoaded()
   {
      ModbusSettings targetModel;
      ModbusSettings tab;
      // Stops at the first row that differs, and returns false when there are no rows.
      for (int i = 0; i < this.rows.size(); i++ )
      {
         targetModel = SlaveList.getSettings(i);
         tab = (ModbusSettings) this.rows.get(i);
         boolean modified = false;

         if (tab.isLittleEndian() != ((ModbusSettings) targetModel).isLittleEndian() ||
               tab.isWordRegs() != ((ModbusSettings) targetModel).isWordRegs() ||
               tab.isWordCount() != ((ModbusSettings) targetModel).isWordCount())
            modified = true;
         if (modified)
            return true;
      }
      return false;
   }
}
