/*
 * A table of per-slave address-mapping settings. The constructor hands its models and frame to
 * SlaveSettingsTable, installs ten column headers, and gives every column a preferred width of 50.
 * The headers cover the slave id, a base and a count for each of holding registers, input
 * registers, discrete inputs and coils, and a byte-swap flag. The class is also its own
 * Comparator, ordering ModbusSettings rows by slave id.
 */
package app.ui;

import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.model.ComboSource;
import app.model.ModbusSettings;

/**
 * Table displaying the address mapping of slaves.
 */
final class AddressMappingTable extends SlaveSettingsTable
    implements Comparator {
    AddressMappingTable(CommonTableModel owner, JFrame frame,
			ComboSource owne, AppContext context) {
	// The superclass takes the context before the combo source, so the argument order here differs
	// from this constructor's own parameter order.
	super(owner, frame, context, owne);
	headers
	    = new String[]{"Slave id: number representing slave",
			   "Holding Register - base address",
			   "Holding Register - number of addresses",
			   "Input Register - base address",
			   "Input Register - number of addresses",
			   "Discrete Input - base address",
			   "Discrete input - number of addresses",
			   "Coil - base address",
			   "Coil - number of addresses",
			   "Coil/Discrete input: swap bytes"};
	// The width loop covers whatever columns the column model holds when the constructor runs.
	TableColumnModel columnModel = getColumnModel();
	for (int i = 0; i < columnModel.getColumnCount(); i++) {
	    TableColumn column = columnModel.getColumn(i);
	    column.setPreferredWidth(50);
	}
    }


    public final String toString() {
	return "Address Mapping";
    }


    /**
     * Compares ModbusSettings objects on slaveId field.
     */
    public final int compare(Object o1, Object o2) {
	// Both arguments must be ModbusSettings, or the casts throw ClassCastException.
	ModbusSettings ms1 = (ModbusSettings)o1;
	ModbusSettings ms2 = (ModbusSettings)o2;
	return compareInts(ms1.getSlaveId(),
			   ms2.getSlaveId());
    }
}
