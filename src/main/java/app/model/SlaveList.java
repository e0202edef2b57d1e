package app.model;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import app.ui.AppContext;
import registers.SlaveDataRegisters;
import uk.co.norrotec.modbus.ModbusError;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusSlave;
import uk.co.norrotec.modbus.RegisterMap;
import uk.co.norrotec.modbus.RequestFrame;
import uk.co.norrotec.modbus.ResponsePdu;
import uk.co.norrotec.modbus.SlaveRouter;
import uk.co.norrotec.modbus.WordOrder;

/**
 * The list of slaves: the settings of each slave (ModbusSettings, in order of slave id),
 * its SlaveDataRegisters (same order as the settings and as the SlaveRegisters of SlaveData),
 * and the selected slave. Also serves the Modbus requests of masters through a SlaveRouter.
 */
public class SlaveList implements ComboSource
{
	static transient PropertyChangeSupport changeSupport = null;
	private static ArrayList settings = new ArrayList();
	private static ArrayList registerTables = new ArrayList();
	private static String selectedName = "";
	private static SlaveList instance;
	private static final SlaveRouter router = new SlaveRouter();
	static AppContext app;

	public SlaveList(AppContext ap)
	{
		if (changeSupport == null)
		{
			changeSupport = new PropertyChangeSupport(this);
		}
		app = ap;
		instance = this;
	}

	public static int count(){return settings.size();}
	public static String getSelectedName(){return selectedName;}
	public static short getSelectedSlaveId(){return selectedName.equals("") ? 0 : Short.parseShort(selectedName);}
	public static ArrayList getSettings(){return settings;}
	public static ModbusSettings getSettings(int i){return (ModbusSettings)settings.get(i);}
	public static ArrayList getRegisterTables(){return registerTables;}
	public static void setRegisterTables(ArrayList l){registerTables = l;}
	public static SlaveDataRegisters getRegisterTable(int i){return (SlaveDataRegisters)registerTables.get(i);}
	public final SlaveDataRegisters getSelectedRegisters(){return getRegisterTable(indexOf(selectedName));}
	public static SlaveRegisters getSlaveRegisters(int i){return (SlaveRegisters)SlaveData.getSlaves().get(i);}

	public static int indexOf(String id)
	{
		for (int i = 0; i < settings.size(); i++)
		{
			if (String.valueOf(getSettings(i).getSlaveId()).equals(id))
			{
				return i;
			}
		}
		return -1;
	}

	public final boolean contains(String id){return indexOf(id) >= 0;}

	public static String getSlaveName(String id)
	{
		int i = indexOf(id);
		return (i < 0) ? "" : getSettings(i).getSlaveName();
	}

	public static void setSlaveName(String id, String name)
	{
		getSettings(indexOf(id)).setSlaveName(name);
		SlaveData.markDirty(true);
	}

	/**
	 * Insert a new slave, in order of id, with its settings, registers and SlaveDataRegisters; select it
	 * if asked to, or if no slave is selected.
	 */
	public final void addSlave(short id, boolean select)
	{
		ModbusSettings ms = new ModbusSettings();
		ms.setSlaveId(id);
		SlaveData.addSlaveAt(insert(ms), id);
		SlaveData.markDirty(true);
		fireChange("additem", null, String.valueOf(id));
		if (select || selectedName.equals(""))
		{
			selectItem(String.valueOf(id));
		}
	}

	/** Insert the settings in order of id, with a new SlaveDataRegisters; returns their index. */
	private static int insert(ModbusSettings ms)
	{
		int idx = 0;
		while (idx < settings.size() && getSettings(idx).getSlaveId() < ms.getSlaveId())
		{
			idx++;
		}
		settings.add(idx, ms);
		registerTables.add(idx, new SlaveDataRegisters(new WordOrder(), new RegisterMap(), ms.getSlaveId()));
		return idx;
	}

	/**
	 * Run command cmd ("delete") on the slave with the given id.
	 */
	public final void execute(String cmd, short id)
	{
		if (cmd.equals("delete"))
		{
			int idx = indexOf(String.valueOf(id));
			settings.remove(idx);
			registerTables.remove(idx);
			SlaveData.removeSlave(idx);
			SlaveData.markDirty(true);
			selectedName = "";
			fireChange("deleteitem", null, String.valueOf(id));
			selectItem(settings.size() > 0 ? String.valueOf(getSettings(0).getSlaveId()) : "");
		}
	}

	public final void clear()
	{
		settings.clear();
		registerTables.clear();
		SlaveData.clearSlaves();
		selectedName = "";
		fireChange("deleteall1", null, null);
		fireChange("selectedlistitem", null, selectedName);
	}

	/**
	 * Merge loaded slave settings into the list (the registers are merged by SlaveData.mergeSlaves).
	 * A slave with the same id is replaced; a new slave gets a SlaveDataRegisters and fires "additem".
	 */
	public static void setSettings(ArrayList newSettings)
	{
		for (int n = 0; n < newSettings.size(); n++)
		{
			ModbusSettings ms = (ModbusSettings)newSettings.get(n);
			int idx = indexOf(String.valueOf(ms.getSlaveId()));
			if (idx >= 0)
			{
				settings.set(idx, ms);
				continue;
			}
			insert(ms);
			instance.fireChange("additem", null, String.valueOf(ms.getSlaveId()));
		}
		instance.fireChange("loadallitems", null, settings);
		instance.selectItem(selectedName.equals("") && settings.size() > 0 ? String.valueOf(getSettings(0).getSlaveId()) : selectedName);
	}

	/**
	 * Check each slave's register map and put a ModbusSlave over the SlaveDataRegisters of each
	 * connected slave in the router, before serving masters.
	 */
	public static void loadAll() throws ModbusError
	{
		synchronized (instance)
		{
			router.clearSlaves();
			for (int i = 0; i < settings.size(); i++)
			{
				try
				{
					getRegisterTable(i).validateConfiguration();
				} catch (ModbusError e)
				{
					throw new ModbusError(AppContext.getBundle().getString("slave[")+
							getSettings(i).getSlaveId()+"] "+e.getMessage());
				}
				if (getSettings(i).isSlaveConnected())
				{
					router.addSlave(new ModbusSlave(getRegisterTable(i), getSettings(i).getSlaveId()));
				}
			}
		}
	}

	public static SlaveList getRequestHandler(){return instance;}

	/**
	 * Process a request of a master, one at a time.
	 */
	public final synchronized ResponsePdu dispatch(RequestFrame req) throws ModbusException
	{
		return router.dispatch(req);
	}

	@Override
	public final int getCount(){return count();}
	@Override
	public final ArrayList getItems(){ArrayList copies = new ArrayList(); for (int n = 0; n < settings.size(); n++) copies.add(getSettings(n).copySlaveTo(new ModbusSettings())); return copies;}
	@Override
	public final Object getItem(String id)
	{
		int i = indexOf(id);
		return (i < 0) ? null : getSettings(i).copySlaveTo(new ModbusSettings());
	}
	@Override
	public final String getSelectedItem(){return selectedName;}
	@Override
	public final void selectItem(String id)
	{
		selectedName = id;
		SlaveData.selectFirstRegister();
		fireChange("selectedlistitem", null, selectedName);
	}

	@Override
	public String toString(){return "Slaves";}

	public static void addChangeListener(PropertyChangeListener pcl){changeSupport.addPropertyChangeListener(pcl);}
	public static void addNamedChangeListener(String name, PropertyChangeListener pcl){changeSupport.addPropertyChangeListener(name, pcl);}

	public final void fireChange(String name, Object oldValue, Object newValue)
	{
		if (!EventQueue.isDispatchThread())
		{
			SwingUtilities.invokeLater(new ChangeEventTask(changeSupport, name, newValue));
		} else
		{
			changeSupport.firePropertyChange(name, null, newValue);
		}
	}
}
