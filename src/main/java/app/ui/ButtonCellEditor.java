/*
 * Table cell editor that shows a button over a Boolean cell. A single click starts editing. The
 * button's action listener gets this editor so it can end the edit through fireEditingStopped.
 */
package app.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public final class ButtonCellEditor
  extends DefaultCellEditor {
  
  private Boolean value; 

 /**
  *  Редактор ячейки в виде кнопки; значение ячейки - Boolean
  */
  public ButtonCellEditor( JButton button) {
    // DefaultCellEditor needs a component for its constructor, so a throwaway checkbox is passed
    // and then replaced by the button.
    super( new JCheckBox());
    editorComponent= button;
    setClickCountToStart( 1);
    button.addActionListener( new EditorActionListener( this));
  }




 /**
  *   Переопределен для вызова из слушателя кнопки в этом пакете
  */
  @Override
  protected final void fireEditingStopped() {
    super.fireEditingStopped();
  }


  @Override
  public final Object getCellEditorValue() {
    return value;
  }


  @Override
  public final Component getTableCellEditorComponent( JTable table,
    Object value, boolean isSelected, int row, int column) {
    ( ( JButton)editorComponent).setText( value.toString());
    // The cell value must be a Boolean; getCellEditorValue later returns this same stored value.
    this.value= ( Boolean)value;
    return editorComponent;
  }


}
