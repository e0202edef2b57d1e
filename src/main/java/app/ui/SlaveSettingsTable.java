/*
 * Shows rows from a CommonTableModel that are keyed by the Short value in the leftmost column, and
 * keeps that selection in step with a ComboSource. Rows are added in an order set by an external
 * comparator, removed or selected by the text of their key, or replaced as a whole list. Every
 * change to model.rows is followed by the matching fire call so the view repaints. User selections
 * travel from valueChanged out to selectionBridge, and selectEntry carries the bridge's choice
 * back into the table without sending it out again.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

import app.model.ComboSource;
import app.model.ModbusSettings;

/**
 * Only one row can be selected at a time, which lets valueChanged and selectEntry use
 * getSelectedRow as the single current key.
 */
class SlaveSettingsTable
  extends JTable
  implements RowOrder, Comparator {
  private SlaveSettingsTable owner;
  private CommonTableModel model; 
  protected String[] headers;
  /**
   * Carries the selected key as text between this table and a combo-style selector.
   */
  private ComboSource selectionBridge;
   

 /**
  *  Подготовка таблицы к работе - режим одиночного выбора строки
  */
private SlaveSettingsTable( CommonTableModel model, 
    JFrame frame,
    ComboSource selectionBridge) { 
    super( model);
    this.model= model;
    this.selectionBridge= selectionBridge;
    owner= this;
   setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
  }



  SlaveSettingsTable( CommonTableModel model, JFrame frame,
    AppContext ctx,
    ComboSource selectionBridge) {
    this( model, frame, selectionBridge);
  }



  @Override
  protected JTableHeader createDefaultTableHeader() {
    return new TooltipTableHeader( this, getColumnModel());
  }


 /**
  *  Отмена текущего редактирования ячейки
  */
  public final void cancelEdit() {
    if (isEditing()) {
      int col= getEditingColumn();
      int row= getEditingRow();
      TableCellEditor ce= getCellEditor();
      // Cancelling throws away the value being edited without writing it into the model, unlike
      // stopCellEditing.
      ce.cancelCellEditing();
    }
  }


 /**
  *  Удаление строки, описанной через значение первой ячейки 
  *  (самой левой)
  */
  @Override
  public final void removeEntry( Object oval) {
    // findRow throws IllegalArgumentException when no key matches, so nothing is removed and no
    // event fires.
    int row= findRow( ( String) oval);
    model.rows.remove( row);
    model.fireTableRowsDeleted( row, row);
  }



  @Override
  public final void clearEntries() {
    model.rows.clear();
    model.fireTableDataChanged();
  }



 /**
  *  Включение новой строки в таблицу. Порядок ввода
  *  определяется внешним классом-компаратором
  */
  @Override
  public final void insertEntry( Object oval, RowOrder rover) { 
    String METHOD= "insertEntry " + this.toString();
    int row= getSelectedRow();
    boolean inserted= false;
    int i;
    
    Object newval= oval; 
    assert( rover != null && oval != null);

    // Scans for the first row that does not sort before the new value, using the caller's
    // comparator. For example, with rows A and C and new value B, row A is skipped and B goes in
    // at index 1 ahead of C.
    for (i=0; i<getRowCount(); i++) {
      Object refval= model.getRow( i);
      if (((Comparator) rover).compare( refval, newval) < 0) continue;
      // Reaching this test means the comparison was not negative, so zero marks an equal row and
      // the insert is rejected before the list changes.
      if (((Comparator) rover).compare( refval, newval) <= 0)
        throw new IllegalArgumentException( 
          "newval -duplicate [" 
            + ((ModbusSettings)newval).getSlaveId()
            + "]");

      model.rows.add( i, newval);
      inserted= true;
      break;
    }
    
    if (!inserted) {
      model.rows.add( newval);
    }

    
    // If nothing was inserted during the loop, i equals the old row count, which is the index of
    // the row just appended.
    model.fireTableRowsInserted( i,i);
  }


 
 /**
  *  Замена всех строк модели новым списком
  */
  @Override
  public final void refreshEntry(Object oval) {
    // The argument has to be an ArrayList holding the new rows.
    ArrayList currentrows= (ArrayList)oval;
    model.setRows( currentrows);
    model.fireTableDataChanged();	
  }
 


 /**
  *  Выбор строки по значению первой ячейки; пустая строка снимает выбор
  */
  @Override
  public final void selectEntry( String selstr) {
    if ("".equals( selstr)) {
      clearSelection(); 
      return;
    }
    int row= getSelectedRow();
    String selvender= null;
    if (row != -1) {
      Short shortargh= ( Short) getValueAt( row, 0);
      selvender= shortargh.toString();
    }
    // A row is selected again only when its key differs from the current selection. An unknown key
    // makes findRow throw.
    if (selvender == null || !selvender.equals( selstr)) {
      revealEntry( selstr);
    }
  }


 /**
  *  Сравнение целочисленных значений
  */
  @Override
  public int compare( Object o1, Object o2) {
    // Both arguments have to be Integer, and a ClassCastException is thrown otherwise.
    return compareInts( ( ( ( Integer)o1).intValue()), ((( Integer)o2).intValue()));
  }
  public static int compareInts( int i, int j) {
    if (i < j) return -1;
    if (i > j) return 1; 
    return 0;
  }


 /**
  *  Выделение строки и прокрутка до нее
  */
  public final void revealEntry( String selvendorstr) {
    int row= findRow( selvendorstr);
    setRowSelectionInterval( row, row);
    scrollRectToVisible( this.getCellRect( row, 0, true));
  }



  private int findRow( String selvendorstr) {
    for (int i=0; i<getRowCount(); ++i) {
      Short nextvendor= ( Short)getValueAt( i, 0);
      String nextvendorstr= nextvendor.toString();
      if (nextvendorstr.equals( selvendorstr)) return i;
    }
    throw new IllegalArgumentException( "No reg [" + selvendorstr + "]");
  }



 /**
  *  Цели - трансформация события выбора в таблице (по самой левой
  *         колонке) в сообщении о модельном событии
  */
  @Override
  public void valueChanged( ListSelectionEvent lse) {
    String METHOD= "COMMONTABLE valueChanged MyListSelectionListener " + owner.toString();

    super.valueChanged( lse);

    // While a selection is still being dragged it is ignored, so only the final row is sent on.
    if (lse.getValueIsAdjusting()) return;

    int row= getSelectedRow();

    assert( row < selectionBridge.getCount());
    assert( row < model.getRowCount());
    
    if (row == -1) { 
      return; 
    }
    String shortstr= (( Short)model.getValueAt( row, 0)).toString();
    String preval; 
    // If the bridge has no current choice, nothing is sent.
    if ((preval= selectionBridge.getSelectedItem()).equals("")) return;
    // If the selected key already matches the bridge's choice, no notification is sent, so a
    // selection made through selectEntry does not come back.
    if (shortstr.equals( preval)) return;

  /* 
   *  Уведомление о выборе
   */ 
    selectionBridge.selectItem( shortstr);
  }


}
