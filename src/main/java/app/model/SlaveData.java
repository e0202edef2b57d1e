package app.model;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

import app.error.LookupException;
import app.error.ValueFormatException;
import app.ui.AppContext;
import app.ui.FrontEnd;

/**
 * SlaveData manages all Slave objects, plus their Registers objects.
 * Also the List of "slaves". It is a manager-factory.
 * 
 */
public class SlaveData implements ComboSource, java.util.Comparator
{
	static transient PropertyChangeSupport changeSupport = null; //listeners for property changes in model
	private static ArrayList slaves = new ArrayList();  //list of SlaveRegisters objects, one for each slave
	private static String selectedItem = "";
	static AppContext app;
	private static boolean dirty = false;
	private static double lastTimestamp;
	private static double elapsedSeconds;

	
	public final void setSelectedQuietly(String s)
	{
		selectedItem = s;
		return;
	}

	public static String getSelected(){return selectedItem;}

	@Override
	public final void selectItem(String sel)
	{
		selectedItem = sel;
		AppContext.getSlaveModel().fireChange("selectedlistitem", null, selectedItem);
		return;
	}

	@Override
	public final String getSelectedItem(){return selectedItem;}
	public final void onEvent(String s, Object o){return;}
	@Override
	public final int getCount(){return getRegisterCount();}
	@Override
	public final ArrayList getItems(){return null;}
	@Override
	public final Object getItem(String s){return null;}
	public final Object getProperty(String s){return null;}

	public static void markDirty(boolean d){dirty = d;}
	public static boolean isDirty(){return dirty;}
	public static int getSlaveCount(){return slaves.size();}
	public static ArrayList getSlaves(){return slaves;}
	
	/**
	 * Determine whether a slave with specified address is in use.
	 * @param slaveAddress
	 * @return always <b>true</b>; a missing slave raises LookupException
	 */
	public static boolean containsSlave(short slaveAddress)
	{
		@SuppressWarnings("unused")
		int idx = findSlaveIndex(slaveAddress);
		return true;
	}
	
	/**
	 * Get the list of Registers for the current slave which is selected in the
	 * SlaveSelector.
	 * @return The list of Registers. Note that this reference is volatile.
	 * The list will change as the user adds or deletes Registers.
	 */
	private static SlaveRegisters getCurrentSlave()
	{
		assert (slaves != null);
		if (slaves.size() == 0)
		{
			return null;      //No Slaves, and no Registers exist
		}
		short curSlave = SlaveList.getSelectedSlaveId();
		if (curSlave == 0)
		{
			return null;
		}
		try
		{
			int sidx = findSlaveIndex(curSlave);
			SlaveRegisters sr = (SlaveRegisters)slaves.get(sidx);
			return sr;
		} catch(Exception ex)
		{
			//findSlaveIndex raises LookupException without declaring it
			if (ex instanceof LookupException)
			{
				throw new IllegalStateException(ex.getMessage(),ex);
			}
			throw ex;
		}
	}

	/**
	 * Return size of all registers of Slave having slaveAddress
	 */
	public static int[] getRegisterSizes(short slaveAddress)
	{
		SlaveRegisters sreg = null;
		//Search slaves until find slaveAddress
		for (int i = 0; i < slaves.size(); i++)
		{
			sreg = (SlaveRegisters)(slaves.get(i));
			if (sreg.slaveAddress == slaveAddress)
			{
				break;
			}
		}
		if (sreg == null || sreg.slaveAddress != slaveAddress)
		{
			findSlaveIndex(slaveAddress);	//no such slave: raises LookupException
		}

		ListIterator regiter = (sreg.registers).listIterator();
		int sv[] = new int [sreg.registers.size()];
		int regidx = 0;
		while (regiter.hasNext())
		{
			Register ra = (Register)(regiter.next());
			String ty = ra.getType();
			
			if (ty.equals("disc/coil"))
			{
				sv[regidx] = 0;
			} 
			else if (ty.equals("int16") || ty.equals("uint16"))
			{
				sv[regidx] = 2;
			} 
			else if (ty.equals("int32") || ty.equals("uint32"))
			{
				sv[regidx] = 4;
			} 
			else if (ty.equals("float32"))
			{
				sv[regidx] = 4;
			} 
			else if (ty.equals("float64"))
			{
				sv[regidx] = 8;
			}
			else throw new IllegalStateException("Unknown type ["+ty+"]");
			regidx++;
		}
		return sv;
	}
	
	/**
	 * Get list of all addresses of Registers for the Slave with given slaveAddress
	 * @param slaveAddress is the target Slave address
	 * @return array of register addresses
	 */
	public static int[] getRegisterAddresses(short slaveAddress)
	{
		SlaveRegisters sreg = null;
		//Search slaves until find slaveAddress
		for (int i = 0; i < slaves.size(); i++)
		{
			sreg = (SlaveRegisters)(slaves.get(i));
			if (sreg.slaveAddress == slaveAddress)
			{
				break;
			}
		}
		if (sreg == null || sreg.slaveAddress != slaveAddress)
		{
			findSlaveIndex(slaveAddress);	//no such slave: raises LookupException
		}

		ListIterator regiter = (sreg.registers).listIterator();
		int sv[] = new int [sreg.registers.size()];
		int regidx = 0;
		while (regiter.hasNext())
		{
			Register ra = (Register)(regiter.next());
			sv[regidx++] = ra.getAddress();
		}
		return sv;
	}

	public static int getRegisterCount()
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			return 0;
		}
		return sreg.registers.size();
	}

	/**
	 * Get list of registers from start to end against specified Slave selected in the 
	 * Slave list box.
	 * @param beg is first index, inclusive
	 * @param end is last index, inclusive
	 * @return ArrayList of register address Strings, may be empty, but not null
	 */
	private static ArrayList getRegisterStrings(int beg, int end)
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		ArrayList tbl = sreg.registers;
		ArrayList rv = new ArrayList(tbl.size());
		assert (end < tbl.size());
		for (int i = beg; i <= end && i < tbl.size(); i++)
		{
			Register reg = (Register)(tbl.get(i));
			rv.add(String.valueOf(reg.getAddress()));
		}
		return rv;
	}

	/**
	 *	Return index to specified Slave register field, by address
	 * @param -- raddr is register address to find
	 * @param -- slvaddr is the address of the Slave to search for, which is 
	 * assumed to exist in the <b>slave</b> table.
	 * @return index to Register.
	 * Throws LookupException if the Slave or the Register is not found.
	 */
	public static int indexOfRegister(int raddr, short slvaddr) throws LookupException
	{
		int idx = findSlaveIndex(slvaddr);
		SlaveRegisters sreg = (SlaveRegisters)slaves.get(idx);
		int ridx = findRegisterIndex(sreg,raddr);
		return ridx;
	}

	/**
	 * Return index to specified SlaveRegisters Object, by address
	 * @param -- slvaddr is the address of the Slave to search for
	 * @return index into slave list
	 * Throws LookupException if not found.
	 */
	private static int findSlaveIndex(short slvaddr)
	{
		SlaveRegisters slavereg = new SlaveRegisters(slvaddr);
		Comparator cpg = AppContext.getSlaveModel();
		int ix = Collections.binarySearch(slaves,slavereg, cpg);
		if (ix>=0)
		{
			return ix;
		}
		throw SlaveData.<RuntimeException>sneakyThrow(new LookupException(AppContext.getBundle().getString("noslaveid")+
				slvaddr+"]"));
	}

	/**
	 * Get Register by finding the currently selected Slave in the SlaveSelector,
	 * and then finding the Register.
	 * @param idx is index into list of Registers of the current "slave"
	 * @return The specified Register.
	 */
	public static Register getRegister(int idx)
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		Register ra = (Register)(sreg.registers.get(idx));
		return ra;
	}

	/**
	 * Get Register by finding the currently selected Slave in the SlaveSelector,
	 * and then finding the Register.
	 * @param idx is index into list of Registers of the current "slave"
	 * @return The specified Register.
	 */
	public static Register getRegisterChecked(int idx)
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		Register ra;
		try
		{
			ra = (Register)(sreg.registers.get(idx));
		} catch(IndexOutOfBoundsException ioobe)
		{
			throw ioobe;
		}
		return ra;
	}

	/**
	 * Get Register with given address, for the current Slave.
	 * If the AppContext Simulation is currently active, then use the 
	 * field <b>currentSlave</b> (which may not be selected in the GUI) to get 
	 * the Registers of the simulated Slave. In this case evaluateRegisters
	 * sets currentSlave to refer to each slave in turn.
	 * @param -- raddr is register address to find
	 * @return the specified Register
	 */
	public static Register findRegister(int raddr)
	{
		SlaveRegisters sreg = null;
		if (!AppContext.getRunState().isSlavesBusy())
		{
			sreg = getCurrentSlave();
		} else
		{
			sreg = currentSlave;	//find slave being simulated
		}
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		int ridx = findRegisterIndex(sreg,raddr);
		Register ra = (Register)(sreg.registers.get(ridx));
		return ra;
	}

	/**
	 *Access slave db
	 * @param -- sreg is current Slave object, where database of Registers is stored.
	 * @param -- raddr is register address to find
	 * @return index to Register
	 * Throws LookupException if not found.
	 */
	private static int findRegisterIndex(SlaveRegisters sreg,int raddr)
	{
		Register reg = new Register();
		reg.setAddress(raddr);
		Comparator cpg = sreg;
		int ix = Collections.binarySearch(sreg.registers,reg, cpg);
		if (ix>=0)
		{
			return ix;
		}
		String msg = AppContext.getBundle().getString("noregatadd")+"$"+
			sreg.slaveAddress+"$"+
			raddr+"]";
		throw SlaveData.<RuntimeException>sneakyThrow(new LookupException(msg));
	}

	public static Register getSlaveRegister(int raddr, short slvaddr) throws LookupException
	{
		int slvidx = findSlaveIndex(slvaddr);
		SlaveRegisters sreg = (SlaveRegisters)slaves.get(slvidx);
		int ridx = findRegisterIndex(sreg,raddr);
		Register r = (Register)(sreg.registers.get(ridx));
		return r;
	}

	//Orders SlaveRegisters by slave address
	@Override
	public int compare(Object o1, Object o2)
	{
		if (!(o1 instanceof SlaveRegisters) ||
			!(o2 instanceof SlaveRegisters))
		{
			throw new ClassCastException();
		}
		short sa1 = ((SlaveRegisters)o1).slaveAddress;
		short sa2 = ((SlaveRegisters)o2).slaveAddress;
		return(sa1==sa2) ? 0 : (sa1<sa2) ? -1 : 1;
	}

	public static void addSlaveAt(int idx,short s)
	{
		slaves.add(idx,new SlaveRegisters(s));
		return;
	}

	public static void removeSlave(int s)
	{
		slaves.remove(s);
		return;
	}

	public static void clearSlaves()
	{
		slaves.clear();
		return;
	}

	/*
	 * FUNCTION:
	 * Merge registers of newly loaded SlaveData into current SlaveBase.
	 * Since both are in order, merging both maintains order.
	 */
	public static void mergeSlaves(ArrayList slvs)
	{
		int srcidx,dstidx;
		int incsv = slvs.size();
		int cursv = slaves.size();
		if (slvs.size()>0)
		{
			//Check existence of prior Slaves
			cursv = slaves.size();
		}
		for (srcidx=0;srcidx<slvs.size();)//increments of index are done inline
		{
			SlaveRegisters src = (SlaveRegisters)slvs.get(srcidx);
			//Loop to find incoming slave position in target stack
			selectedItem = "";
			for (dstidx=0;dstidx<slaves.size();dstidx++)
			{
				SlaveRegisters dst = (SlaveRegisters)slaves.get(dstidx);
				if (src.slaveAddress<dst.slaveAddress)
				{
					slaves.add(dstidx,src);//insert the slave here
					srcidx++;
					break;//Move to next incoming slave
				}
				else if (src.slaveAddress==dst.slaveAddress)
				{
					mergeARegistersToB(src,dst);
					srcidx++;//When merging a pair, increment both
					break;//dst slave exists in src, it has been updated
				}
			}//Past end of target slave stack
			if (dstidx==slaves.size())
			{
				break;//All the slaves that are new, have been added
			}
		}
		//Add all the remaining slaves, they must be later than current max
		while(srcidx<slvs.size())
		{
			SlaveRegisters ss = (SlaveRegisters)(slvs.get(srcidx++));
			slaves.add(ss);
		}
		selectFirstRegister();
		return;
	}

	/**
	 * Select the first Register of the current Slave, or none if it has none, without notifying.
	 */
	public static void selectFirstRegister()
	{
		SlaveRegisters sreg = getCurrentSlave();
		selectedItem = (sreg == null || sreg.registers.size() == 0) ? ""
			: String.valueOf(((Register)sreg.registers.get(0)).getAddress());
	}

	/**
	 * Merge the Registers of src into dst, both ordered by address.
	 * A Register of src replaces the one of dst with the same address.
	 */
	private static void mergeARegistersToB(SlaveRegisters src, SlaveRegisters dst)
	{
		ArrayList srcregs = src.registers;
		ArrayList dstregs = dst.registers;
		ArrayList merged = new ArrayList();
		int dstidx = 0;
		if (srcregs.size()!=0)
		{
			if (dstregs.size()==0)
			{
				dst.registers = srcregs;
			} else
			{
				for (int srcidx=0; srcidx<src.registers.size(); srcidx++)
				{
					Register sr = (Register)(srcregs.get(srcidx));
					if (dstidx<dstregs.size())
					{
						for (; dstidx<dstregs.size(); dstidx++)
						{
							Register dr = (Register)(dstregs.get(dstidx));
							if (sr.getAddress()<dr.getAddress())
							{
								break;
							}
							if (sr.getAddress()==dr.getAddress())
							{
								dstidx++;//replaced by sr
								break;
							}
							merged.add(dr);
						}
						merged.add(sr);
					} else
					{
						merged.add(sr);
					}
				}
				for (; dstidx<dstregs.size(); dstidx++)
				{
					merged.add((Register)(dstregs.get(dstidx)));
				}
				dst.registers = merged;
			}
			dirty = true;
		}
	}

	/**
	 *Helper method to fire change in data
	 * @param -- type of event, e.g. <b>selectedlistitem</b>
	 * @param -- list of strings to be shown in list
	 * @param -- sel is index to selected data element
	 * @param -- shift is insert/remove
	 */
	@SuppressWarnings("unused")
	private static void fireRegisterChange(String typ,Object collectn, 
			String sel, Boolean shift, int minrow, int maxrow)
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		assert (shift==null || (minrow!=-1 && maxrow!=-1));
		selectedItem = "";

		short slvaddr = SlaveList.getSelectedSlaveId();
		assert (slvaddr!=0);
		if (shift!=null)//must be insert or delete
		{
			FrontEnd.getSlaveModel(slvaddr).fireRowsChanged(shift.booleanValue(),minrow,maxrow);
		} 
		else
		{
			FrontEnd.getSlaveModel(slvaddr).fireTableDataChanged();
		}
		AppContext.getSlaveModel().fireChange(typ, null, collectn);
		//Leave the given selection in the list of the current Slave
		if (sreg.registers.size()>0)//Don't set if list is empty, varies with typ!
		{
			assert (!typ.equals("deleteall1"));
			selectedItem = sel;
		}
		AppContext.getSlaveModel().fireChange("selectedlistitem", null, selectedItem);
	}

	/*
	 * FUNCTION:
	 * Delete a Register from current Slave (the selected Slave). This is the
	 * <b>sreg</b> object refers to the current Slave.
	 * POSTCONDITION: The selection is set to the first remaining Register.
	 */
	@SuppressWarnings("unused")
	public static void deleteRegister(int ra)
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves, and no registers");
		}
		Register reg = null;
		String sel = "";
		int idx = 0;
		try
		{
			idx = findRegisterIndex(sreg,ra);
			assert (idx>=0);
			reg = (Register)(sreg.registers.get(idx));
			sreg.registers.remove(idx);
		} catch(Exception ex)
		{
			//findRegisterIndex raises LookupException without declaring it
			if (ex instanceof LookupException)
			{
				throw new IllegalStateException(ex.getMessage(),ex);
			}
			throw ex;
		}
		if (sreg.registers.size()>0)
		{
			sel = String.valueOf((((Register)(sreg.registers.get(0)))).getAddress());
		}
		fireRegisterChange("deleteitem",String.valueOf(reg.getAddress()),sel,new Boolean(false),idx,idx);
		return;
	}

	public static void deleteAllRegisters()
	{
		SlaveRegisters sreg = getCurrentSlave();
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves, and no registers");
		}
		sreg.registers.clear();
		fireRegisterChange("deleteall1",null,"",null,-1,-1);//special value
		return;
	}

	/**
	 *Examine array of registers, and add to correct place in list
	 * Throws RuntimeException (IllegalStateException) if no Slave,
	 * LookupException if a Register already exists
	 */
	public static void addRegisters(Register array[])throws LookupException
	{
		SlaveRegisters sreg = getCurrentSlave();		
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		for (int i = 0; i<array.length; i++)
		{
			int ix = Collections.binarySearch(sreg.registers,array[i],sreg);
			if (ix>=0)
			{
				String s = AppContext.getBundle().getString("dupadd")+array[i].getAddress()+"]";
				throw new LookupException(s);
			}
		}
		insertRegisters(array);
		return;
	}

	/**
	 * Helper for addRegisters.
	 * Insert all of array of Registers, then trigger change event.
	 */
	private static void insertRegisters(Register array[]) throws LookupException
	{
		SlaveRegisters sreg = getCurrentSlave();		
		if (sreg == null)
		{
			throw new IllegalStateException("No slaves");
		}
		for (int i = 0; i<array.length; i++)
		{
			sreg.registers.add(array[i]);
		}
		Collections.sort(sreg.registers, sreg);
		dirty = true;
		int begaddr = array[0].getAddress();
		int begindx = indexOfRegister(begaddr,sreg.slaveAddress);
		int endindx = begindx + (array.length - 1);
		fireRegisterChange("addall1",getRegisterStrings(begindx,endindx),String.valueOf(begaddr),
							new Boolean(true),begindx,endindx);
		return;
	}

	private static SlaveRegisters currentSlave = null;

	/**
	 *Evaluate all expressions in Values of all Registers of all Slaves
	 */
	public static void evaluateRegisters() throws ValueFormatException
	{
		int i;
		currentSlave = null;
		if (slaves.size()<=0)
		{
			return;//Nothing to do
		}
		for (i=0; i<slaves.size(); i++)
		{
			SlaveRegisters sreg = (SlaveRegisters)(slaves.get(i));
			currentSlave = sreg;//field accessed by findRegister
			ArrayList rglist = sreg.registers;
			
			ListIterator iter = rglist.listIterator();
			if (sreg.registers.size()==0)
			{
				continue;//No Registers for this Slave
			}
			while(iter.hasNext())
			{
				Register rg = (Register)(iter.next());
				if (rg.hasExpression())
				{
					try
					{
						rg.evaluate();
					} catch(ValueFormatException vfe)
					{
						String msg = "Slave ["+sreg.slaveAddress+"]: " +
									 AppContext.getBundle().getString("exprforreg")+
									rg.getAddress()+"]:\n "+vfe.getMessage();
						throw new ValueFormatException(msg,vfe);
					}
					dirty = true;
				}
			}
		}
		currentSlave = null;
		return;
	}

	/**
	 *Simple refresh of all Values of all Registers of all Slaves
	 */
	public static void refreshRegisters()
	{
		for (int i=0; i<slaves.size(); i++)
		{
			SlaveRegisters sreg = (SlaveRegisters)(slaves.get(i));
			ArrayList rglist = sreg.registers;
			ListIterator iter = rglist.listIterator();
			if (sreg.registers.size()==0)
			{
				continue;//No Registers for this Slave
			}
			while(iter.hasNext())
			{
				Register rg = (Register)(iter.next());
				rg.refresh();
			}
		}
		return;
	}

	/*
	 * FUNCTION:
	 * Compute time elapsed since prior Timer update in seconds
	 * @param clear is whether to only reset the prior timestamp
	 */
	public static void updateTimer(boolean clear)
	{
		if (clear!=true)
		{
			double delta = System.currentTimeMillis() - lastTimestamp;
			elapsedSeconds = delta/1000.0;
		}
		lastTimestamp = System.currentTimeMillis();
		return;
	}

	public static double getLastTimestamp(){return lastTimestamp;}
	public static double getElapsedSeconds(){return elapsedSeconds;}
	public static void setElapsedSeconds(double val)
	{
		elapsedSeconds = val;
		return;
	}

	/**
	 * Make a new SlaveData Object.
	 * If changeSupport!=null, then we already have an object, so just
	 * initialize reference to SlaveData.
	 */
	public SlaveData()
	{
		if (null==changeSupport)
		{
			changeSupport = new PropertyChangeSupport(this);
		}
		return;
	}

	/**
	 * Make a new SlaveData Object.
	 * @param -- ap is AppContext object
	 */
	public SlaveData(AppContext ap)
	{
		this();
		app = ap;
		return;
	}

	@Override
    public String toString() {return "Data";}

	public static void addChangeListener(PropertyChangeListener pcl)
	{
		changeSupport.addPropertyChangeListener(pcl);
	}

	public static void addNamedChangeListener(String name, PropertyChangeListener pcl)
	{
		changeSupport.addPropertyChangeListener(name,pcl);
	}

	public final void fireChange(String selector, Object oldvalue, Object newvalue)
	{
		if (!EventQueue.isDispatchThread())
		{
			SwingUtilities.invokeLater(new FireChangeTask(this,selector,null,newvalue));
			return;
		} else
		{
			this.changeSupport.firePropertyChange(selector,null,newvalue);
		}
	}

	/**
	 * Throws the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}// end class
