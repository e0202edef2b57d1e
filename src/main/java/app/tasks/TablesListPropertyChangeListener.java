/*
 * Mirrors counter changes into a RowOrder table and the owning panel's item group 0. additem looks
 * up the named item in the counter and inserts it, loadallitems refreshes from the counter's full
 * item list, deleteitem and deleteall1 remove entries, and selectedlistitem selects one. The count
 * read at entry decides whether the panel's items and editing are switched on or off.
 */
package app.tasks;

import app.model.ComboSource;
import app.ui.BasePanel;
import app.ui.RowOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class TablesListPropertyChangeListener implements PropertyChangeListener 
{
	private BasePanel target_;
	private RowOrder tableHandler_;
    private ComboSource counter;

	public TablesListPropertyChangeListener(BasePanel w, RowOrder tHandler, ComboSource counter)
	{
		// Null arguments are only caught with assertions enabled; a null counter fails on the
		// first event.
		assert(w != null && tHandler != null && counter != null);
		this.target_ = w;
		this.tableHandler_ = tHandler;
        this.counter = counter;
	}

   	public String toString()
	{
		return "(MyListPropertyChangeListener_Tables)";
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String propname  = evt.getPropertyName();
		Object arg = evt.getNewValue();
        int count = this.counter.getCount();

        if(propname.equals("additem"))
		{
            // The event carries a name; the counter supplies the object inserted into the table.
            Object obj = this.counter.getItem((String)arg);
			this.tableHandler_.insertEntry(obj, this.tableHandler_);
            // A count of exactly 1 marks the first item, which turns the panel's items and editing
            // on.
            if(count == 1)
            {
                this.target_.setItemsEnabled(true, 0);
                this.target_.enableEditing();
            }
		}
        else if (propname.equals("loadallitems"))
        {
            ArrayList list = this.counter.getItems();
            this.tableHandler_.refreshEntry((ArrayList)list);
            if(count > 0)
            {
                this.target_.setItemsEnabled(true, 0);
                this.target_.enableEditing();
            }
        }
        else if(evt.getPropertyName().equals("deleteitem"))
		{
			this.tableHandler_.removeEntry(arg);
            // Once the counter reports zero items, items and editing are switched off.
            if(count == 0)
            {
                this.target_.setItemsEnabled(false, 0);
                this.target_.disableEditing();
            }
		}
		else if(propname.equals("deleteall1"))
		{
            this.tableHandler_.clearEntries();
            this.target_.setItemsEnabled(false, 0);
            this.target_.disableEditing();
		}
		else if(propname.equals("selectedlistitem"))
		{
        	this.tableHandler_.selectEntry((String)arg);
            // Selecting an entry enables editing regardless of the count.
            this.target_.enableEditing();
		}
	}
}
