package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import app.error.LookupException;
import app.model.Register;
import app.model.SlaveData;

public final class RegisterTableModel extends AbstractTableModel {

    boolean                   simpleMode = true;

    private SimpleDateFormat  timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private String[]          columnNames;

    private Class[]           columnClasses;

    private FrontEnd          frame;

    private AppContext        owner;

    private StatusBar         statusBar;

    public RegisterTableModel(final JFrame frame, final short slave, final AppContext owner) {
        this.columnNames = new String[] { "Address", "Name", "Value", "Type", "Radix", "RW", "Statement", "Updated" };
        this.columnClasses = new Class[] { Integer.class, String.class, String.class, String.class, String.class, Boolean.class, Boolean.class, String.class };
        this.frame = (FrontEnd) frame;
        this.owner = owner;
        statusBar = this.frame.getStatusBar();
    }

    @Override
    public final String toString() {
        return "RegisterTM";
    }

    /*
     * Required methods of AbstractTableModel
     */
    @Override
    public final int getColumnCount() {
        return 8;
    }

    @Override
    public final int getRowCount() {
        return SlaveData.getRegisterCount();
    }

    @Override
    public final String getColumnName(final int c) {
        return columnNames[c];
    }

    @Override
    public final Class getColumnClass(final int c) {
        return columnClasses[c];
    }

    @Override
    public final Object getValueAt(final int r, final int c) {
        final Register reg = SlaveData.getRegister(r);
        switch (c) {
        case 0:
            return Integer.valueOf(Integer.toString(reg.getAddress()));
        case 1:
            return reg.getName();
        case 2:
            return ConfigValidator.formatValue(reg);
        case 3:
            return reg.getType();
        case 4:
            return reg.getRadix();
        case 5:
            final Boolean rw = new Boolean(reg.isWriteable());
            return Boolean.valueOf(rw.toString());
        case 6:
            final Boolean expr = new Boolean(reg.hasExpression());
            return Boolean.valueOf(expr.toString());
        case 7:
            return timeFormat.format(new java.util.Date(reg.getUpdateTime().longValue()));
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean isCellEditable(final int r, final int c) {
        final String type = (String) this.getValueAt(r, 3);
        if (simpleMode) {
            if ((c == 0) || (c == 7)) return false;
            if ((c == 4) && (type.equals("float32") || type.equals("float64") || type.equals("int16") || type.equals("int32") || type.equals("disc/coil")))
                return false;
            return true;
        }
        if (c == 2) return true;
        if ((c == 4) && (type.equals("uint16") || type.equals("uint32"))) return true;
        return false;
    }

    @Override
    public final void setValueAt(final Object value, final int r, final int c) {
        final String str = value.toString();
        final Register reg = SlaveData.getRegister(r);
        statusBar.clear();
        double oldVal;
        switch (c) {
        case 1:
            if (reg.getName().equals(value.toString())) return;
            reg.setName(value.toString());
            break;
        case 2:
            oldVal = reg.getValue();
            if (!ConfigValidator.applyValue(str, statusBar, reg, false)) return;
            if (oldVal == reg.getValue()) return;
            break;
        case 3:
            if (str.equals(reg.getType())) return;
            if (!ConfigValidator.applyType(str, statusBar, reg)) return;
            if (str.equals("float32") || str.equals("float64") || str.equals("int16") || str.equals("int32") || str.equals("disc/coil")) reg.setRadix("10");
            break;
        case 4:
            if (reg.getRadix().equals(value.toString())) return;
            reg.setRadix(value.toString());
            break;
        case 5:
            if (((Boolean) value).booleanValue() == reg.isWriteable()) return;
            reg.setWriteable(!reg.isWriteable());
            break;
        case 6:
            break;
        default:
            throw new IllegalArgumentException();
        }
        fireTableRowsUpdated(r, r);
    }

    public final synchronized void fireCellUpdated(final int r, final int c, final short s) throws LookupException {
        int registerIndex;
        try {
            registerIndex = SlaveData.indexOfRegister(r, s);
        }
        catch (final LookupException e) {
            throw e;
        }
        fireTableCellUpdated(registerIndex, c);
    }

    public final synchronized void fireDataChanged() {
        fireTableDataChanged();
    }

    public final synchronized void fireRowsChanged(final boolean newData, final int start, final int stop) {
        if (newData) {
            fireTableRowsInserted(start, stop);
        }
        else {
            for (int i = start; i <= stop; i++) {
                fireTableRowsDeleted(i, stop);
            }
        }
    }
}
