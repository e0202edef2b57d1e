package registers;

import app.error.LookupException;
import app.model.Register;
import app.model.SlaveData;
import ui.AppContext;
import app.ui.FrontEnd;

import uk.co.norrotec.modbus.A;
import uk.co.norrotec.modbus.f_2;
import uk.co.norrotec.modbus.n;
import uk.co.norrotec.modbus.w;

public final class RegisterTable extends w {
    private short index;

    public RegisterTable(n wordOrder, f_2 map, short index) {
	super(wordOrder, map);
	this.index = index;
	a(AppContext.getRegisterConfig());
    }

    @Override
    public final int[] a() {
	return SlaveData.getRegisterSizes(index);
    }

    public final short getIndex() {
	return index;
    }

	@Override
	public final boolean a(int reg) throws A {
		try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		if (slavereg.getType().equals("float32") ||
			slavereg.getType().equals("float64"))
		{
			return true;
		} else
			return false;
		} catch (LookupException e) {
			throw new A(2);
		}
	}
	
	@Override
	public final void a(int reg, long value) throws A {
		try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		slavereg.setValue(value);
		FrontEnd.getSlaveModel(index).notifyRegister(reg, 2, index);
		FrontEnd.getSlaveModel(index).notifyRegister(reg, 7, index);
		SlaveData.markDirty(true);
		} catch (LookupException e) {
			throw new A(2);
		}
	}
	
	@Override
	public final void a(int reg, double value) throws A {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		slavereg.setValue(value);
		FrontEnd.getSlaveModel(index).notifyRegister(reg, 2, index);
		FrontEnd.getSlaveModel(index).notifyRegister(reg, 7, index);
		SlaveData.markDirty(true);
			} catch (LookupException e) {
			throw new A(2);
		}
	}

	@Override
	public final long b(int reg) throws A {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		return (long) slavereg.getValue();
			} catch (LookupException e) {
			throw new A(2);
		}
	}
	
	@Override
	public final double c(int reg) throws A {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		return slavereg.getValue();
			} catch (LookupException e) {
			throw new A(2);
		}
	}
	

	@Override
	public final int d(int reg) throws A {
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		String st = slavereg.getType();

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
			throw new A(2);
		}
	}

	@Override
	public final int[] c() {
		return SlaveData.getRegisterValues(index);
	}

	@Override
	public final boolean e(int reg) throws A { 
			try {
		Register slavereg = SlaveData.getSlaveRegister(reg, index);
		return slavereg.isAccessible();
			} catch (LookupException e) {
			throw new A(2);
		}
	}

}
