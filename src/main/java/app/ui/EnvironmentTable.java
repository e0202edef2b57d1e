/*
 * Displays registers in a single-selection table: the value column is right-aligned, type and
 * radix cells are edited with combo boxes of localized labels, and column 4 uses a button editor
 * whose button reports to EditColumnListener. The constructor registers EnvTablePropertyListener
 * for "selectedlistitem" changes on EnvironmentList and subscribes a RunPropertyChangeListener to
 * run-state changes. When the user settles on a row, valueChanged compares that row's name with
 * the list's selected name and, if they differ, writes it to the shared store and fires
 * "selectedlistitem".
 */
package app.ui;

import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import app.model.EnvironmentList;
import app.model.RunState;
import app.tasks.RunPropertyChangeListener;

/**
 * The JTable component that forms the central display area. It is a
 * single-selection table of registers.
 */
@SuppressWarnings("serial")
class EnvironmentTable extends JTable implements RunStateTarget {
    /**
     * Static, so each newly constructed table replaces the editor held for every instance.
     */
    private static ButtonCellEditor buttonEditor;
    private EnvironmentTableModel model;
    private JComboBox typeCombo;
    private JComboBox radixCombo;
    private ResourceBundle bundle;
    private FrontEnd frame;
    /**
     * Self-reference set in the constructor; selectRegister, getSelectedRowIndex and findRowIndex
     * call through it.
     */
    EnvironmentTable table;

    /**
     * Shared store from AppContext.getStore(); valueChanged writes the newly selected name into
     * it.
     */
    private EnvironmentList selectionBus;
    AppContext owner;

    /** Constructor. Preserves the data model and object containing the model. Creates
     * the GUI components and attaches them to the table model.
     * @param tableModel The table model (EnvironmentTableModel).
     * @param frame The application's frame. */
    EnvironmentTable(AbstractTableModel tableModel, JFrame frame, AppContext owner) {
        super(tableModel);
        this.owner = owner;
        selectionBus = AppContext.getStore();
        bundle = AppContext.getDefaultBundle();
        model = (EnvironmentTableModel) tableModel;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumn valueArea, typeArea, radixArea;
        buttonEditor = null;
        this.frame = (FrontEnd) frame;
        table = this;

        // Column positions are fixed: column 0 holds the name that findRowIndex and valueChanged
        // compare, 1 the value, 2 the type, 3 the radix and 4 the button.
        valueArea = getColumnModel().getColumn(1);
        typeArea = getColumnModel().getColumn(2);
        radixArea = getColumnModel().getColumn(3);

        // Right-justify the value column
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        valueArea.setCellRenderer(rightRenderer);

        // Centre-justify the type and radix columns
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        typeArea.setCellRenderer(centerRenderer);
        radixArea.setCellRenderer(centerRenderer);

        typeCombo = new JComboBox();
        typeCombo.addItem(bundle.getString("uint16"));
        typeCombo.addItem(bundle.getString("uint32"));
        typeCombo.addItem(bundle.getString("int16"));
        typeCombo.addItem(bundle.getString("int32"));
        typeCombo.addItem(bundle.getString("float32"));
        typeCombo.addItem(bundle.getString("float64"));
        TableColumn column = getColumnModel().getColumn(2);
        column.setCellEditor(new DefaultCellEditor(typeCombo));

        radixCombo = new JComboBox();
        radixCombo.addItem(bundle.getString("radix2"));
        radixCombo.addItem(bundle.getString("radix8"));
        radixCombo.addItem(bundle.getString("radix10"));
        radixCombo.addItem(bundle.getString("radix16"));
        column = getColumnModel().getColumn(3);
        column.setCellEditor(new DefaultCellEditor(radixCombo));

        // EditColumnListener is attached to the button given to ButtonCellEditor, the editor
        // installed on column 4.
        JButton dummy = new JButton();
        buttonEditor = new ButtonCellEditor(dummy);
        column = getColumnModel().getColumn(4);
        column.setCellEditor(buttonEditor);
        dummy.addActionListener(new EditColumnListener(this));

        EnvironmentList.addChangeListener("selectedlistitem", new EnvTablePropertyListener(this));
        RunState.subscribe(new RunPropertyChangeListener(this.frame, this,
                                                         AppContext.getStore(), owner));
    }

    public String toString() {
        return "EnvTable";
    }

    /** Sets whether the table can be changed. */
    public final void setEditingEnabled(boolean e) {
        // Cancelling first discards any open cell edit instead of committing it before the model's
        // enabled flag changes.
        cancelEditing();
        model.enabled = e;
    }

    public final void setItemEnabled(String name, boolean enable) {
    }

    public final void setItemChecked(String name, boolean checked) {
    }

    final void cancelEditing() {
        // Does nothing when no cell is being edited; otherwise the active editor drops its pending
        // value.
        if (isEditing()) {
            int column = getEditingColumn();
            int row = getEditingRow();
            TableCellEditor editor = getCellEditor();
            editor.cancelCellEditing();
        }
    }

    final void selectRegister(String name) {
        // Selection is cleared first, so when findRowIndex throws IllegalArgumentException for an
        // unknown name the table is left with nothing selected.
        table.clearSelection();
        int row = findRowIndex(name);
        table.setRowSelectionInterval(row, row);
        // Scrolls so the chosen row's first cell is visible.
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    /*  Returns the index of the selected row. If nothing is selected, -1 is returned. */
    final int getSelectedRowIndex() {

        String str = "";
        ListSelectionModel lsm;
        int[] indices;
        int row;
        indices = getSelectedRows();
        lsm = getSelectionModel();
        if (lsm.isSelectionEmpty()) {
            str += "[no selection]";
        } else {
            // Find out which indexes are selected.
            int minIndex = lsm.getMinSelectionIndex();
            int maxIndex = lsm.getMaxSelectionIndex();
            for (int i = minIndex; i <= maxIndex; i++) {
                if (lsm.isSelectedIndex(i)) {
                    str += "index newi [" + i + "]";
                } else {
                    str += "index old [" + i + "]";
                }
            }
        }
        // With single selection this is the one selected row, or -1 when none is selected.
        return table.getSelectedRow();
    }

    final int findRowIndex(String name) {
        // Linear scan comparing column 0 by exact, case-sensitive equality; the first match wins,
        // so with duplicate names the lowest row is returned.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (((String)getValueAt(i, 0)).equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No register at that index");
    }

    public void valueChanged(ListSelectionEvent event) {
        super.valueChanged(event);
        String debug = "";
        debug += "first-index [" + event.getFirstIndex()
            + "]last-index[" + event.getLastIndex()
            + "]val-is-adjusting[" + event.getValueIsAdjusting()
            + "]\n\tevent source: [" + event.getSource()
            + "]\n\t Indexes: ";

        // Events fired while the selection is still being adjusted are skipped; only the final
        // event of a change is processed.
        if (event.getValueIsAdjusting()) {
            return;
        }
        int rowIndex = getSelectedRowIndex();
        String name = EnvironmentList.getSelectedNameValue();
        // An empty selected name in the list stops processing, so nothing is published to the
        // store.
        if (name.equals("")) {
            return;
        }
        assert rowIndex < EnvironmentList.count();
        assert rowIndex < model.getRowCount();
        if (rowIndex != -1) {
            String newname = (rowIndex == -1) ? null : (String)getValueAt(rowIndex, 0);
            // The store is updated only when the row's name differs from the list's, e.g. clicking
            // the already-selected register fires nothing; otherwise the name is set on the store
            // and a "selectedlistitem" change is fired with a null old value.
            if (!newname.equals(name)) {
                selectionBus.setSelectedNameSilently(newname);
                selectionBus.fireChange("selectedlistitem", null/*old*/, newname/*new*/);
            }
        }
    }
}
