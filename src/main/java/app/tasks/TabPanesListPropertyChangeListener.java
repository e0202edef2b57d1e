/*
 * Forwards list events to a RowOrder handler: additem inserts, deleteitem removes, deleteall1
 * clears and selectedlistitem selects the named entry, each passing the event's new value through.
 * loadallitems and unknown names do nothing.
 */
package app.tasks;

import app.ui.RowOrder;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TabPanesListPropertyChangeListener implements PropertyChangeListener
{
	private RowOrder target_;
	public TabPanesListPropertyChangeListener(Window w, RowOrder tHandler)
	{
		// Null arguments are only caught with assertions enabled; the window is not kept.
		assert(w != null && tHandler != null);
		this.target_ = tHandler;
	}

	public String toString()
	{
		return "(DMyListPropertyChangeListener_TabPanes)";
	}

    public void propertyChange(PropertyChangeEvent evt)
	{
		String propname  = evt.getPropertyName();
		Object arg = evt.getNewValue();

		if(propname.equals("additem"))
		{
			// The handler is passed itself as the second argument.
			target_.insertEntry(arg, this.target_);
		}
        else if(propname.equals("loadallitems"))    // Do nothing
        {
        }
        else if(evt.getPropertyName().equals("deleteitem"))
		{
			target_.removeEntry(arg);
		}
		else if(propname.equals("deleteall1"))
		{
			target_.clearEntries();
		}
        else if(propname.equals("selectedlistitem"))
        {
        	target_.selectEntry((String)arg);
        }
	}
}
