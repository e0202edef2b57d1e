/*
 * JTable for a register model that fixes the renderers of columns 2 to 4, puts combo editors on
 * columns 3 and 4, puts a button editor on column 6, and subscribes to selection and run-state
 * changes. Selection flows both ways through the Integer register index in column 0. valueChanged
 * stores the user's row choice in SlaveData and fires "selectedlistitem". selectRow finds the row
 * holding a given index, then selects it and scrolls to it. stopEditing cancels any cell edit
 * before the model changes.
 */
package app.ui;

import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.model.SlaveList;
import app.model.RunState;
import app.model.SlaveData;
import app.tasks.RunPropertyChangeListener;

/**
 * The model must have at least seven columns, or getColumn(6) throws, and column 0 must hold
 * Integer values.
 */
class RegisterTable extends JTable implements RunStateTarget {
    AppContext context;

    /**
     * Static, so every table shares one field; each constructor replaces it with its own editor.
     */
    static private ButtonCellEditor buttonEditor;

    private JComboBox radixEditor;
    private JComboBox typeEditor;
    private AbstractTableModel model;
    private FrontEnd frame;
    RegisterTable table;

    private ResourceBundle strings;
    private SlaveData settings;
    private SlaveList registers;
   
    RegisterTable(AbstractTableModel model, JFrame frame, AppContext context) {
        super(model);
        this.model = model;
        this.context = context;
        this.strings = AppContext.getDefaultBundle();
        this.registers = AppContext.getMasterModel();
        this.settings = AppContext.getSlaveModel();
        
	buttonEditor = null;
		
	this.frame = (FrontEnd)frame;
        table = this;

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	TableColumnModel columnModel = getColumnModel();      	
        //This is where you set the type renderer per column
        TableColumn from = columnModel.getColumn(2);        
        TableColumn to = columnModel.getColumn(3);        
        TableColumn status = columnModel.getColumn(4);

	DefaultTableCellRenderer rightRenderer
				= new DefaultTableCellRenderer();
 	rightRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        from.setCellRenderer(rightRenderer);
   	DefaultTableCellRenderer rightRenderer1
	                = new DefaultTableCellRenderer();
 	rightRenderer1.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        to.setCellRenderer(rightRenderer1);
        status.setCellRenderer(rightRenderer1);
        //sets ComboBox editor for column Type(3)
        typeEditor = new JComboBox();          
        // Items are localized names from the default bundle, in this fixed order.
        typeEditor.addItem(strings.getString("int1"));                                                
        typeEditor.addItem(strings.getString("uint16"));
        typeEditor.addItem(strings.getString("uint32"));
        typeEditor.addItem(strings.getString("int16"));
        typeEditor.addItem(strings.getString("int32"));
        typeEditor.addItem(strings.getString("float32"));
        typeEditor.addItem(strings.getString("float64"));         
        TableColumn typeColumn = getColumnModel().getColumn(3);
        typeColumn.setCellEditor(new DefaultCellEditor(typeEditor));            
                    
        //sets ComboBox editor for column Radix(4)
        radixEditor = new JComboBox();          
        radixEditor.addItem(strings.getString("radix2"));
        radixEditor.addItem(strings.getString("radix8"));        
        radixEditor.addItem(strings.getString("radix10"));
        radixEditor.addItem(strings.getString("radix16"));    
        TableColumn radixColumn = getColumnModel().getColumn(4);
        radixColumn.setCellEditor(new DefaultCellEditor(radixEditor));                       
        
        
        //button editor for the edit column (6)
        JButton button = new JButton();
        buttonEditor = new ButtonCellEditor(button);
        TableColumn editColumn = getColumnModel().getColumn(6);
        // The listener on this button runs when the edit cell's button is clicked.
        editColumn.setCellEditor(buttonEditor);            
        //invoked when the button is clicked on the edit column in table
        button.addActionListener(new EditButtonListener(this));
	//listen for changes of the selected list item
        SlaveData.addNamedChangeListener("selectedlistitem",                                
        new SelectionHandler(this));
        
	RunState.subscribe(new RunPropertyChangeListener(this.frame, this, AppContext.getSlaveModel(), this.context));
    }//ctor

    @Override
    public String toString() {
            return "ATable";
    }                            

    final RegisterTableModel getRegisterModel() {  
        // The model must be a RegisterTableModel, or this cast throws ClassCastException.
        return (RegisterTableModel)model;
    }
    
    @Override
    public final void setEditingEnabled(boolean simpleMode) {         
        // Does nothing while no slaves exist.
        if( SlaveList.count() == 0)  return;

        
        short slaveid = SlaveList.getSelectedSlaveId();
        RegisterTableModel smodelObj = getRegisterModel();
        // The edit is cancelled before the flag changes, so no half-entered value survives the
        // mode switch.
        stopEditing();
        smodelObj.simpleMode = simpleMode;
    }
    
    @Override
    public final void setItemChecked(String cmdStr, boolean checked) {}    
    
    @Override
    public final void setItemEnabled(String cmd, boolean enabled) {}        
    
    /**
     * cancelCellEditing discards the value being typed instead of committing it; with no edit in
     * progress nothing happens.
     */
    final void stopEditing() {               
        int off = 0, col = 0;
        boolean isEditing = isEditing();
        if(isEditing)
        {
            //note the cell location
            col = getEditingColumn();
            off = getEditingRow();            
            
            TableCellEditor editor = getCellEditor();
            //cancels cell editing
            editor.cancelCellEditing();
        }               
    }
        
    /**
     * index is the register index from column 0, not a row number. If no row matches,
     * findRowByIndex throws after the selection is cleared.
     */
    final void selectRow(int index) {
        table.clearSelection();               	

        int row = findRowByIndex(index);	                    
        table.setRowSelectionInterval(row , row);                                    

        //scroll 
        Rectangle r = getCellRect(row, 0, true);
        scrollRectToVisible(r);        
    }

    //utility method to get the selected row on register table
    final int getSelectedRowIndex() {               
        String msg = "";
        getSelectedRows();

        ListSelectionModel lsm = getSelectionModel();
        if (lsm.isSelectionEmpty()) {
           msg += "[no selection]";
        } else {
            int firstSelectedIndex = lsm.getMinSelectionIndex();
            int lastSelectedIndex = lsm.getMaxSelectionIndex();
            for (int i = firstSelectedIndex; i <= lastSelectedIndex; i++) {
              if (lsm.isSelectedIndex(i)) {
                  msg += " index newi [" + i + "]";
              } else {
                  msg += " index old [" + i + "]";
              }
           }
        }
        
 
        // In single-selection mode this is the only selected row, or -1 when none is.
        return table.getSelectedRow();        
    }
                
    /**
     * Linear scan over column 0: for values 10, 11, 12 and index 12 it returns row 2.
     */
    final int findRowByIndex(int index) {
        int i = 0;
        for(i =0 ; i < table.getRowCount(); ++i) {                        
                if( ((Integer)getValueAt(i,0)).intValue() == index ) return i;
        }            
        throw new IllegalArgumentException("No register at that index");
    }
                
    @Override
    public void valueChanged(ListSelectionEvent e) {            	
        super.valueChanged(e);

        String msg = "first-index [" + e.getFirstIndex()
                           + "]last-index[" + e.getLastIndex()
                           + "] val-is-adjusting[" + e.getValueIsAdjusting()
                           + "]\n\tevent source: [" + e.getSource() + "]";

        // While a mouse drag is adjusting, events are skipped, so only the final selection is
        // handled.
        if(e.getValueIsAdjusting()) return; //work on this AFTER user input

        int newregisterID = getSelectedRowIndex();	    
        
        String oldregisterID = SlaveData.getSelected();

        // An empty stored selection means nothing is tracked yet, so the change is not propagated.
        if(oldregisterID.equals("")) return;

        // Checked only when assertions are enabled with -ea.
        assert (newregisterID < SlaveData.getRegisterCount());//this should be consistent
        assert (newregisterID < model.getRowCount());

        int rowID = newregisterID;
        if(rowID != -1)    {
            String curregisterID = (rowID == -1) ? null
                    : String.valueOf(((Integer)(getValueAt(rowID,0))).intValue());

            // Worked case: stored "5" and a chosen row with 7 in column 0 gives "7", which
            // differs, so it is stored first and then announced, and listeners read the new value.
            if (!curregisterID.equals(oldregisterID)) {
                // Update this change to the model without notifying! (premature)
                settings.setSelectedQuietly(curregisterID);
                settings.fireChange("selectedlistitem", null, curregisterID);
            }
        } 
    }//valueChanged	
            	
}//RegisterTable
