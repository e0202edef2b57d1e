package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.error.LookupException;
import app.ui.AppContext;

/**
 * The Registers of one slave, kept in order of address.
 * Also orders Registers by address.
 */
public class SlaveRegisters implements Comparator
{
	short slaveAddress;
	ArrayList registers = new ArrayList();

	public SlaveRegisters(){}

	public SlaveRegisters(short s){slaveAddress = s;}

	public final short getSlaveId(){return slaveAddress;}
	public final void setSlaveId(short s){slaveAddress = s;}
	public final void addRegister(Register r){registers.add(r);}
	public final int getRegisterCount(){return registers.size();}
	public final Register getRegister(int i){return (Register)registers.get(i);}
	public final void sortRegisters(){Collections.sort(registers, this);}

	/**
	 * Throws LookupException if two Registers have the same address
	 */
	public final void validate() throws LookupException
	{
		for (int i = 1; i < registers.size(); i++)
		{
			if (compare(registers.get(i - 1), registers.get(i)) == 0)
			{
				throw new LookupException(AppContext.getBundle().getString("dupadd")+
						getRegister(i).getAddress()+"]");
			}
		}
	}

	//Orders Registers by address
	@Override
	public int compare(Object o1, Object o2)
	{
		int a1 = ((Register)o1).getAddress();
		int a2 = ((Register)o2).getAddress();
		return (a1==a2) ? 0 : (a1<a2) ? -1 : 1;
	}
}
