/*
 * Toggles the target's editing on run-state events. When slaves start running (runslaves) or
 * masters are served (servemasters), editing is turned off; when either stops, it is turned back
 * on unless AppContext's run state still reports that side busy. Other property names are ignored.
 */
package app.tasks;

import app.model.ComboSource;
import app.ui.AppContext;
import app.ui.MainMenu;
import app.ui.RunStateTarget;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class RunPropertyChangeListener implements PropertyChangeListener
{
	private RunStateTarget target;
    private ComboSource counter;
	private AppContext context;

	public final String toString()
	{
		return "(DRunPropertyChangeListener)";
	}

	public RunPropertyChangeListener(Window w, RunStateTarget dest, ComboSource counter, AppContext context)
	{
		this.target = dest;
        this.counter = counter;
	    this.context = context;
	}	
	
	public final void propertyChange(PropertyChangeEvent evt)
	{
		String prop = evt.getPropertyName();
		Object arg = evt.getNewValue();
        if(this.counter != null) this.counter.getCount();

		if (prop.equals("runslaves"))
		{
			// Identity comparison: only the shared Boolean.TRUE and Boolean.FALSE objects select a
			// branch, and any other value is ignored.
			if (arg == Boolean.TRUE)
			{
				this.target.setEditingEnabled(!((Boolean)arg).booleanValue());	
			}
			else if (arg == Boolean.FALSE)
			{
                // Editing stays off while the slaves are still reported busy.
                if(AppContext.getRunState().isSlavesBusy()) return;
				
				if (target instanceof MainMenu)
				{
					this.target.setEditingEnabled(! ((Boolean)arg).booleanValue());
				}
				else
				{
					this.target.setEditingEnabled(! ((Boolean)arg).booleanValue());
				}
			}
		}
		else if (prop.equals("servemasters"))
		{
			if (arg == Boolean.TRUE)
			{
				this.target.setEditingEnabled(!((Boolean)arg).booleanValue());
			}
			else if (arg == Boolean.FALSE)
			{
                // Same guard for masters: editing stays disabled while they are still busy.
                if(AppContext.getRunState().isMastersBusy()) return;
				if (target instanceof MainMenu)
				{
					this.target.setEditingEnabled(! ((Boolean)arg).booleanValue());
				}
				else
				{
					this.target.setEditingEnabled(! ((Boolean)arg).booleanValue());
				}
			}
		}
	}
}
