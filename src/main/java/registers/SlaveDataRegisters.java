/*
 * Adapts one slave's registers, chosen by index, to the Modbus library's Registers base class.
 * Each per-register method looks the register up with SlaveData.getSlaveRegister(reg, index) and
 * turns a LookupException into ModbusException(2). Reads return the register's double value, cast
 * to long for getLongValue. Writes set the value, refresh the slave's table model and mark
 * SlaveData dirty.
 */
package registers;

import app.error.LookupException;
import app.model.Register;
import app.model.SlaveData;
import app.ui.AppContext;
import app.ui.FrontEnd;

import uk.co.norrotec.modbus.ModbusError;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.RegisterMap;
import uk.co.norrotec.modbus.Registers;
import uk.co.norrotec.modbus.WordOrder;

public final class SlaveDataRegisters extends Registers {
    /**
     * Selects the slave in both SlaveData and FrontEnd; every lookup and table refresh uses it.
     */
    private short index;

    public SlaveDataRegisters(WordOrder wordOrder, RegisterMap map, short index) {
	super(wordOrder, map);
	this.index = index;
	setTrace(AppContext.getTraceLog());
    }

    @Override
    public final int[] getValueSizes() {
	return SlaveData.getRegisterSizes(index);
    }

    public final short getIndex() {
	return index;
    }

    /**
     * Check that a register of dataType (its size in bytes) can be added at the address: it is in
     * the map's ranges and overlaps no other register. indexToAdd is its place in a run of adds.
     */
    public final void checkNewRegister(int address, int dataType, int indexToAdd) throws ModbusError {
	// Delegates to the base class's multiple-write check with a count of 1; a failing check
	// propagates as ModbusError.
	checkMultipleWrite(address, dataType, 1);
    }

	@Override
	public final boolean isFloat(int reg) throws ModbusException {
		try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		if (slavereg.getType().equals("float32") ||
			slavereg.getType().equals("float64"))
		{
			return true;
		} else
			return false;
		} catch (LookupException e) {
			// Any register this slave lacks yields ModbusException code 2, and every accessor
			// below converts lookup failures the same way.
			throw new ModbusException(2);
		}
	}
	
	@Override
	public final void setLongValue(int reg, long value) throws ModbusException {
		try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		slavereg.setValue(value);
		// Columns 2 and 7 of the slave's table are refreshed, then the data is marked dirty; none
		// of this runs if the lookup fails.
		FrontEnd.getSlaveModel(index).fireCellUpdated(reg, 2, index);
		FrontEnd.getSlaveModel(index).fireCellUpdated(reg, 7, index);
		SlaveData.markDirty(true);
		} catch (LookupException e) {
			throw new ModbusException(2);
		}
	}
	
	@Override
	public final void setValue(int reg, double value) throws ModbusException {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		slavereg.setValue(value);
		FrontEnd.getSlaveModel(index).fireCellUpdated(reg, 2, index);
		FrontEnd.getSlaveModel(index).fireCellUpdated(reg, 7, index);
		SlaveData.markDirty(true);
			} catch (LookupException e) {
			throw new ModbusException(2);
		}
	}

	@Override
	public final long getLongValue(int reg) throws ModbusException {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		// The cast truncates toward zero, so a stored 3.9 reads as 3 and -3.9 reads as -3.
		return (long) slavereg.getValue();
			} catch (LookupException e) {
			throw new ModbusException(2);
		}
	}
	
	@Override
	public final double getDoubleValue(int reg) throws ModbusException {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		return slavereg.getValue();
			} catch (LookupException e) {
			throw new ModbusException(2);
		}
	}
	

	@Override
	public final int getSize(int reg) throws ModbusException {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		String st = slavereg.getType();

		// Sizes are in bytes, with 0 for a discrete/coil; an unrecognised type throws
		// IllegalArgumentException, which is not turned into a ModbusException.
		if (st.equals("disc/coil"))
			return 0;
		else if (st.equals("uint16"))
			return 2;
		else if (st.equals("uint32"))
			return 4;
		else if (st.equals("int16"))
			return 2;
		else if (st.equals("int32"))
			return 4;
		else if (st.equals("float32"))
			return 4;
		else if (st.equals("float64"))
			return 8;

		else
			throw new IllegalArgumentException("Unknown type: " + st);
			} catch (LookupException e) {
			throw new ModbusException(2);
		}
	}

	@Override
	public final int[] getAddresses() {
		return SlaveData.getRegisterAddresses(index);
	}

	@Override
	public final boolean isAccessible(int reg) throws ModbusException { 
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		// Accessibility here means the register is writeable.
		return slavereg.isWriteable();
			} catch (LookupException e) {
			throw new ModbusException(2);
		}
	}

}
