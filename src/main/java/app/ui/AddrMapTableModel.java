/*
 * Table model for editing per-slave Modbus address maps: one row per ModbusSettings, holding the
 * base address and count for the holding, input, discrete and coil ranges, plus a byte-swap flag.
 * getValueAt reads a row's fields by column index. setValueAt sends edited text through
 * ConfigValidator, or sets the swap property directly, and then notifies listeners. isLoaded
 * compares each row with SlaveList's stored settings at the same index, and setValueAt uses that
 * result to choose which event to fire. onSelectionChanged copies every column except the slave id
 * from one settings object into another.
 */
package app.ui;

import javax.swing.JFrame;

import app.model.SlaveList;
import app.model.ModbusSettings;

public final class AddrMapTableModel
  extends CommonTableModel {

 /**
  *  Заголовки и классы колонок таблицы ModbusSettings
  */
  AddrMapTableModel( JFrame frame, AppContext ctx) {
    // The base constructor runs before the column arrays below are assigned, so anything it reads
    // during super() does not yet see them.
    super( frame, ctx); 
   
    columnNames=  new String[] {
            "<html>Slave<br>Id<br></html>",
            "<html>Hold:<br>Base</html>",
            "<html>Hold:<br>No.</html>", 
            "<html>Input:<br>Base</html>", 
            "<html>Input:<br>No.</html>",  
            "<html>Disc:<br>Base</html>",
            "<html>Disc:<br>No</html>",
            "<html>Coil:<br>Base</html>",
            "<html>Coil:<br>No</html>",
            "<html>C/D:<br>Swap</html>",
        };

    // Must stay parallel to columnNames: ten entries, with only index 9 (swap) typed as Boolean.
    columnClasses= new Class[] {
        String.class, String.class, String.class,
        String.class, String.class, String.class,
        String.class, String.class, String.class,
        Boolean.class
    };

    String[] layoutstr= {"SlaveId",
       "Hold: Base", "Hold: No. ", 
        "Input: Base", "Input: No.",
        "Disc: Base", "Disc: No.",
        "Coil: Base", "Coil: No.",
        "C/D: Swap: "};
  }

  @Override
  public final String toString() { return "(AddrMapTableModel)"; }


 /**
  * Получение значения указанного столбца для текущей
  *  строки и этого столбца. 
  */
  @Override
  public final Object getValueAt( int rowIndex, int colIndex) {

    // rows must hold ModbusSettings objects, or this cast throws ClassCastException.
    ModbusSettings msi = (ModbusSettings) rows.get(rowIndex);

    switch( colIndex) {
    
    case 0:      
      // The round trip through a string keeps the value, so slave id 17 becomes "17" and then
      // Short 17.
      return Short.valueOf( Short.toString( msi.getSlaveId()));
    case 1:
      return Integer.valueOf( Integer.toString( msi.getHBase()));
    case 2:
      return Integer.valueOf( Integer.toString( msi.getHSize()));
    case 3:
      return Integer.valueOf( Integer.toString( msi.getIBase()));
    case 4:
      return Integer.valueOf( Integer.toString( msi.getISize()));
    case 5:
      return Integer.valueOf( Integer.toString( msi.getDBase()));
    case 6:
      return Integer.valueOf( Integer.toString( msi.getDSize()));
    case 7:
      return Integer.valueOf( Integer.toString( msi.getCBase()));
    case 8:
      return Integer.valueOf( Integer.toString( msi.getCSize()));
    case 9:
      Boolean swap;
      // The result has the same truth value as isByteSwap(); true gives "true", which gives
      // Boolean.TRUE.
      return Boolean.valueOf( ( swap= new Boolean( msi.isByteSwap())).toString());
    default:
      throw new IllegalArgumentException(
        "Col [" + colIndex + "]");
    }
  }


 /**
  *   Запись нового значения в ячейку после проверки
  */
  @Override
  public final void setValueAt( Object object, int rowIndex, int colIndex) {
    ModbusSettings msi = (ModbusSettings) rows.get(rowIndex);
    short shortobj= msi.getSlaveId();
    // A null object throws NullPointerException here; surrounding spaces are dropped, so " 100 "
    // becomes "100".
    String newval= object.toString().trim();

    // Column 0 (slave id) has no case and falls through to the default, which throws.
    switch( colIndex) {
    case 1:
      // When the validator returns false, the method returns at once and fires no table event.
      if (!ConfigValidator.applySlaveQuantity( newval, colIndex, "hbase", shortobj, msi, statusBar)) return;;
      break;
    case 2:
      if (!ConfigValidator.applySlaveAddress( newval, colIndex, "hsize", shortobj, msi, statusBar)) return;
      break;
    case 3:
      if (!ConfigValidator.applySlaveQuantity( newval, colIndex, "ibase", shortobj, msi, statusBar)) return;
      break;
    case 4:
      if (!ConfigValidator.applySlaveAddress( newval, colIndex, "isize", shortobj, msi, statusBar)) return;
      break;
    case 5:
      if (!ConfigValidator.applySlaveQuantity( newval, colIndex, "dbase", shortobj, msi, statusBar)) return;
      break;
    case 6:
      if (!ConfigValidator.applySlaveAddress( newval, colIndex, "dsize", shortobj, msi, statusBar)) return;
      break;
    case 7:
      if (!ConfigValidator.applySlaveQuantity( newval, colIndex, "cbase", shortobj, msi, statusBar)) return;
      break;
    case 8:
      if (!ConfigValidator.applySlaveAddress( newval, colIndex, "csize", shortobj, msi, statusBar)) return;
      break;
    case 9:
      String figid= "byteswap";
      String swapval= msi.getProperty( figid);
      // The stored property text is compared with the new text; an equal value returns early
      // without firing an event. Example: stored "true" with a new Boolean false gives "false", so
      // the object is stored.
      if (!swapval.equals( newval)) {
        msi.setProperty( figid, object);
      } else {
        return;
      }
      break; 
    default:
      throw new IllegalArgumentException(
        "Col [" + colIndex + "]");
    }

    // If any row differs from SlaveList, only this cell is reported as updated; otherwise
    // listeners get a whole-table TableUpdateEvent with code 2.
    if (isLoaded()) {
      fireTableCellUpdated( rowIndex, colIndex);
    } else {
      fireTableChanged( new TableUpdateEvent( this, this, 2));
    }
  }



 /**
  *  Перенос отличающихся значений из current в policy
  */
  @Override
  final void onSelectionChanged( ModbusSettings policy, ModbusSettings current) {

    // columnNames has ten entries, so col runs from 1 to 9 and skips the slave id; a column added
    // without a matching case would reach the default and throw.
    for (int col=1; col<columnNames.length; ++col)
    switch (col) { 
    case 1: 
      if (policy.getHBase() != current.getHBase()) {
        policy.setHBase( current.getHBase());
      } break; 
    case 2:
      if (policy.getHSize() != current.getHSize()) {
        policy.setHSize( current.getHSize());
      } break;
    case 3:
      if (policy.getIBase() != current.getIBase()) {
        policy.setIBase( current.getIBase());
      } break;
    case 4:
      if (policy.getISize() != current.getISize()) {
        policy.setISize( current.getISize());
      } break;
    case 5:
      if (policy.getDBase() != current.getDBase()) {
        policy.setDBase( current.getDBase());
      } break;
    case 6:
      if (policy.getDSize() != current.getDSize()) {
        policy.setDSize( current.getDSize());
      } break;
    case 7:
      if (policy.getCBase() != current.getCBase()) {
        policy.setCBase( current.getCBase());
      } break;
    case 8:
      if (policy.getCSize() != current.getCSize()) {
        policy.setCSize( current.getCSize());
      } break;
    case 9:
      if (policy.isByteSwap() != current.isByteSwap()) {
        policy.setByteSwap( current.isByteSwap());
      } break;
    default:
      throw new IllegalArgumentException( "Col [" + col + "]");
    } 
  }



 /**
  *  Есть ли строка, отличающаяся от сохраненной
  */
  @Override
  final boolean isLoaded() {
    // Rows are matched to SlaveList by position, so both must keep the same order. The loop stops
    // at the first row with a differing field. An empty table gives false, and the slave id is
    // never compared.
    for (int i=0; i<rows.size(); ++i) {
      ModbusSettings loaded= SlaveList.getSettings( i);
      ModbusSettings current= (ModbusSettings)rows.get(i);
      
      if ( (current.getHBase() != loaded.getHBase() ) ||
           (current.getHSize() != loaded.getHSize() ) ||
           (current.getIBase() != loaded.getIBase() ) ||
           (current.getISize() != loaded.getISize() ) ||
           (current.getDBase() != loaded.getDBase() ) ||
           (current.getDSize() != loaded.getDSize() ) ||
           (current.getCBase() != loaded.getCBase() ) ||
           (current.getCSize() != loaded.getCSize() ) ||
           (current.isByteSwap() != loaded.isByteSwap()) ) {
        return true;
      }
    }
    return false;
  }


}
