/*
 * Keeps a Swing combo box and its owning panel in step with list events. propertyChange reads the
 * counter's current count, then dispatches on the property name to add one item, add a batch,
 * delete one, clear, reload or select, and afterwards enables or disables the panel's list and
 * editing. Items are kept in ascending order, numeric by default or lexicographic when mode is 1.
 * Duplicates are rejected with a RuntimeException.
 */
package app.tasks;

import app.model.ComboSource;
import app.ui.AppContext;
import app.ui.BasePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxListPropertyChangeListener implements PropertyChangeListener
{
	private JComponent component;
	private AppContext context;
	private BasePanel target;
	/**
	 * 0 compares items as ints (the default from the four-argument constructor), 1 compares them
	 * as strings; any other value makes compareValues throw.
	 */
	private int mode;
	private ComboSource counter;

	public ComboBoxListPropertyChangeListener(BasePanel w, JComponent comp, AppContext context, ComboSource counter)
	{
        this.mode = 0;
		this.target = w;
		this.component = comp;
        this.context = context;
		// A null counter is refused here because propertyChange reads its count on every event.
		if(counter == null) throw new IllegalArgumentException();
		this.counter = counter;
	}

	/* Assumes a viable comparison exists. For a String, a lexicographic comparison is done */
	public ComboBoxListPropertyChangeListener(BasePanel w, JComponent comp, AppContext context, ComboSource counter, int mode)
	{
		this(w, comp, context, counter);
		this.mode = mode;
	}

	public String toString()
	{
		return "MyListPropertyChangeListener";
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String propName = evt.getPropertyName();
		Object arg = evt.getNewValue();

		// Every event except a selection change asserts that neither masters nor slaves are busy;
		// with assertions enabled, a list edit during a run fails with AssertionError.
		if(propName.equals("selectedlistitem"))
			;
		else
		{
			if(AppContext.getRunState().isMastersBusy() ||
				AppContext.getRunState().isSlavesBusy())
			{
				assert(false);
			}
		}
		
		// Count is read before any branch; additem and deleteitem use it to detect the first item
		// (1) and the now-empty list (0).
		int count = this.counter.getCount();

        if(propName.equals("addall1"))
        {
            // A null component skips the combo update, but the panel is still enabled.
            if(this.component != null)
                insertAllSorted((JComboBox)(this.component), (ArrayList)(arg));
            this.target.setListEnabled(true, this.component);
            this.target.enableEditing();
        }
		else if(propName.equals("additem"))
		{
            if(this.component != null)
			    insertItem(arg, this.component);
            if(count == 1)
            {
			    this.target.setListEnabled(true, this.component);
                this.target.enableEditing();
            }
		}
		else if(evt.getPropertyName().equals("deleteitem"))
		{
            if(this.component != null)
			    deleteExactItem((String)arg, this.component);
            if(count == 0)
            {
			    this.target.setListEnabled(false, this.component);
                this.target.disableEditing();
            }
		}
		else if(propName.equals("deleteall1"))
		{
            if(this.component != null)
                ((JComboBox)this.component).removeAllItems();
			this.target.setListEnabled(false, this.component);
            this.target.disableEditing();
		}
		else if(propName.equals("loadenv"))
		{
            if(this.component != null)
			    replaceItems((ArrayList)arg, (JComboBox)this.component);
			this.target.setListEnabled(true, this.component);
            this.target.enableEditing();
		}
		else if(propName.equals("selectedlistitem"))
		{
            if(this.component != null)
			    setSelectedExactItem((String)arg, this.component);
			this.target.showSelection(this.component);
            this.target.refresh();
		}
				
	}

	/**
	 * In mode 0 both strings must parse as ints, else NumberFormatException; e.g. "10" against "9"
	 * gives 1, while mode 1 gives -1.
	 */
	private int compareValues(String a, String b)
	{
		if(this.mode == 1)
			return a.compareTo(b);
		else if(this.mode == 0)
		{
			int intb = Integer.parseInt(b);
			int inta = Integer.parseInt(a);
			if(inta < intb) return -1;
			else if(inta > intb) return 1;
			else return 0;
		}
		else throw new IllegalArgumentException("Unknown comparison arg :[" + this.mode + "]");
	}	    

	private void insertItem(Object arg, JComponent comp)
	{
		JComboBox combo = (JComboBox)comp;
		boolean inserted = false;
		String item = (String)arg;
		// Linear scan for the first entry not below the item: smaller entries are skipped, an
		// equal one throws, and a larger one gets the item inserted before it; if none is found,
		// the item is appended.
		for(int i = 0; i < combo.getItemCount(); i++)
		{
			String str = (String)(combo.getItemAt(i));
			if(compareValues(str, item) < 0)
			{
				continue;
			}
			if(compareValues(str, item) <= 0)
				throw new RuntimeException("Cannot insert same item");
			combo.insertItemAt(item, i);
			inserted = true;
			break;
		}
		
		if(!inserted)
			combo.addItem(item);
	}

	/* The item being deleted must be the selected one */
	private static void deleteExactItem(String item, JComponent comp)
	{
		JComboBox combo = (JComboBox)comp;
		// The selected index locates the entry, so the item must already be selected when a
		// deleteitem event arrives.
		int index = combo.getSelectedIndex();
		if(!((String)combo.getItemAt(index)).equals(item))
			throw new IllegalArgumentException("Selected item is not the item being deleted");
		combo.removeItemAt(index);
	}

	private static void setSelectedExactItem(String item, JComponent comp)
	{
		JComboBox combo = (JComboBox)comp;
		boolean changed = false;
		String selected = (String)combo.getSelectedItem();
		if(selected == null)
			changed = true;
		else if(!selected.equals(item))
			changed = true;
		// Only changes the selection when the requested item differs from the current one.
		if(changed)
		{
			if(item.equals(""))
				combo.setSelectedItem(null);	// Empty string clears the selection
			else
				combo.setSelectedItem(item);
		}
	}

    /**
     * The list must already be ascending, because i carries over between items so each search
     * resumes after the last insert. E.g. mode 0, combo [2,5], list [3,7]: 3 goes in at index 1
     * giving [2,3,5] with i=2, then 7 passes 5 and is appended.
     */
    private void insertAllSorted(JComboBox combo, ArrayList list)
    {
        int i = 0;
		boolean inserted = false;
        for(int j = 0; j < list.size(); j++)
        {
            inserted = false;
            String str = (String)(list.get(j));

            for(; i < combo.getItemCount(); i++)
            {
                String str2 = (String)combo.getItemAt(i);
                if(compareValues(str2, str) < 0)
                {
				    continue;
                }
                if(compareValues(str2, str) <= 0)
				    throw new RuntimeException("Cannot insert same reg");
                combo.insertItemAt(str, i);
                inserted = true;
                // Step past the item just inserted so the next, larger item starts searching after
                // it.
                i++;
                break;
            }
    
            if(!inserted)
                combo.addItem(str);
        }
    }

	/**
	 * Clears, then appends in list order, with no sorting or duplicate check.
	 */
	private static void replaceItems(ArrayList list, JComboBox combo)
	{
		combo.removeAllItems();
		for(int i = 0; i < list.size(); i++)
		{
			combo.addItem(list.get(i));
		}
	}
}
