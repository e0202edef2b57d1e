/*
 * Abstract Swing table model whose column names and classes come from arrays that subclasses fill,
 * and whose rows are held in a raw list. Subclasses supply cell values, react to settings
 * selection changes and report whether they are loaded.
 */
package app.ui;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import app.model.ModbusSettings;

/**
 * columnNames and columnClasses must be set, with equal length, before a table queries the model.
 */
public abstract class CommonTableModel extends AbstractTableModel {

    StatusBar statusBar;

    protected String[] columnNames;
    protected Class[] columnClasses;
    public ArrayList rows = new ArrayList();
    AppContext context;    
    
    private CommonTableModel(JFrame frame) {}
    
    CommonTableModel(JFrame frame, AppContext context) {
        this(frame);
        this.context = context;
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public abstract Object getValueAt(int aRow, int aColumn);

    /** Return true if cell (row, column) is editable. */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 0 is read-only; every other column accepts edits.
        if (column == 0)
            return false;
        else
            return true;
    }

    @Override
    public String toString() {
        return "(CommonTableModel)";
    }

    /** get value of row row from rows list */
    public final Object getRow(int row) {
        // Throws IndexOutOfBoundsException for a row outside the list.
        return rows.get(row);
    }

    public final void setRows(ArrayList newRows) {
        // The caller's list is used as is; no table-model event is fired here, so views see the
        // new rows only after one is fired.
        rows = null;
        rows = newRows;
    }
    
    abstract void onSelectionChanged (ModbusSettings old, ModbusSettings current);

    abstract boolean isLoaded();
    
}//CommonTableModel
