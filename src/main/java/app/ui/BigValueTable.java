/*
 * Backs the settings table labelled "32/64-bit Values". It passes its model, frame, context and
 * combo source up to SlaveSettingsTable, sets four column header texts, and acts as a comparator
 * that orders ModbusSettings entries by slave id.
 */
package app.ui;

import java.util.Comparator;

import javax.swing.JFrame;

import app.model.ComboSource;
import app.model.ModbusSettings;

final class BigValueTable extends SlaveSettingsTable implements Comparator
{
    @Override
    public final String toString()
    {
	return "32/64-bit Values";
    }

    BigValueTable(final CommonTableModel e,
		       final JFrame frame,
		       final ComboSource c,
		       final AppContext ctx)
    {
	super(e, frame, ctx, c);
	headers = new String[] {
	    "Slave id: number representing slave",
	    "Little Endian: the order of words within 2-word and 4-word values",
	    "Holding/Input: Word Registers:",
	    "Holding/Input: Word Count: "
	};
    }

    @Override
    public final int compare(final Object o1, 
			     final Object o2)
    {
	// Both arguments must be ModbusSettings, or these casts throw ClassCastException.
	final ModbusSettings t1 = (ModbusSettings)o1;
	final ModbusSettings t2 = (ModbusSettings)o2;
	final short id1 = t1.getSlaveId();
	final short id2 = t2.getSlaveId();
	
	return compareInts(id1, id2);
    }
}
