package app.ui;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import app.model.EnvironmentList;
import app.model.Register;

/**
 * Table model of the environment properties table (EnvironmentTable), over the
 * EnvironmentList.
 */
public final class EnvironmentTableModel extends AbstractTableModel {

    boolean                   enabled = true;

    private String[]          columnNames;

    private Class[]           columnClasses;

    private StatusBar         statusBar;

    public EnvironmentTableModel(final JFrame frame, final AppContext owner) {
        this.columnNames = new String[] { "Name", "Value", "Type", "Radix", "Statement" };
        this.columnClasses = new Class[] { String.class, String.class, String.class, String.class, Boolean.class };
        statusBar = ((FrontEnd) frame).getStatusBar();
    }

    @Override
    public final int getColumnCount() {
        return 5;
    }

    @Override
    public final int getRowCount() {
        return EnvironmentList.count();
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
        final Register reg = EnvironmentList.getEnv(r);
        switch (c) {
        case 0:
            return reg.getName();
        case 1:
            return ConfigValidator.formatValue(reg);
        case 2:
            return reg.getType();
        case 3:
            return reg.getRadix();
        case 4:
            return Boolean.valueOf(reg.hasExpression());
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean isCellEditable(final int r, final int c) {
        final String type = (String) this.getValueAt(r, 2);
        if (enabled) {
            if (c == 0) return false;
            if ((c == 3) && !(type.equals("uint16") || type.equals("uint32"))) return false;
            return true;
        }
        if (c == 1) return true;
        if ((c == 3) && (type.equals("uint16") || type.equals("uint32"))) return true;
        return false;
    }

    @Override
    public final void setValueAt(final Object value, final int r, final int c) {
        final String str = value.toString();
        final Register reg = EnvironmentList.getEnv(r);
        statusBar.clear();
        double oldVal;
        switch (c) {
        case 1:
            oldVal = reg.getValue();
            if (!ConfigValidator.applyValue(str, statusBar, reg, false)) return;
            if (oldVal == reg.getValue()) return;
            break;
        case 2:
            if (str.equals(reg.getType())) return;
            if (!ConfigValidator.applyType(str, statusBar, reg)) return;
            if (!(str.equals("uint16") || str.equals("uint32"))) reg.setRadix("10");
            break;
        case 3:
            if (reg.getRadix().equals(str)) return;
            reg.setRadix(str);
            break;
        case 4:
            break;
        default:
            throw new IllegalArgumentException();
        }
        fireTableRowsUpdated(r, r);
    }

    /** Rows start..stop were added (isAdd) or deleted in the EnvironmentList. */
    public final void updateRows(final boolean isAdd, final int start, final int stop) {
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new TableUpdateTask(this, isAdd, start, stop));
        } else if (isAdd) {
            fireTableRowsInserted(start, stop);
        } else {
            fireTableRowsDeleted(start, stop);
        }
    }

    /** The whole EnvironmentList changed. */
    public final void reloadRows() {
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new TableRefreshTask(this));
        } else {
            fireTableDataChanged();
        }
    }
}
