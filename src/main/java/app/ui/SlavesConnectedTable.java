package app.ui;

import java.util.Comparator;

import javax.swing.JFrame;

import app.model.ComboSource;
import app.model.ModbusSettings;

/**
 * A table that displays boolean columns indicating if slaves
 * should respond to masters.
 */
final class SlavesConnectedTable extends SlaveSettingsTable
    implements Comparator {
    SlavesConnectedTable(CommonTableModel ctm, JFrame frame,
			 ComboSource cs, AppContext ctx) {
	super(ctm, frame, ctx, cs);
	headers
	    = new String[]{"Slave id: number representing slave",
			       "Checked if slave should respond " +
			   "to master(s) (default)"};
    }


    public final String toString() {
	return "Slaves Connected";
    }


    /**
     * Compares ModbusSettings objects on slaveId field.
     */
    public final int compare(Object o1, Object o2) {
	ModbusSettings ms1 = (ModbusSettings)o1;
	ModbusSettings ms2 = (ModbusSettings)o2;
	return compareInts(ms1.getSlaveId(), ms2.getSlaveId());
    }
}
