/*
 * Reacts to a run stopping. When a "runslaves" or "servemasters" property changes to false, the
 * matching item on the target is unchecked and enabled again. A change to true, or a change to any
 * other property, is ignored here. The counter supplies the item count only for the assertions.
 */
package app.tasks;

import app.model.ComboSource;
import app.ui.AppContext;
import app.ui.RunStateTarget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RunStoppedListener implements PropertyChangeListener
{
    private RunStateTarget target;
    private ComboSource counter;
    private AppContext context;

    public String toString()
    {
        return "(DDRunPropertyChangeListener)";
    }

    public RunStoppedListener(RunStateTarget dest, RunStateTarget addslavebutton, ComboSource counter, AppContext context)
    {
        this.target = dest;
        this.counter = counter;
        this.context = context;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop = evt.getPropertyName();
        int count = -1;
        Object arg = evt.getNewValue();
        if(this.counter != null) count = this.counter.getCount();

        if(prop.equals("runslaves"))
        {
            // The == tests match only the Boolean.TRUE and Boolean.FALSE instances, so null or any
            // other value does nothing.
            if(arg == Boolean.TRUE)
            {
            }
            else if (arg == Boolean.FALSE)
            {
                target.setItemChecked(prop, false);
                assert (count > 0 || AppContext.getStore().getCount() > 0);
                // The new value is false at this point, so this always enables the item.
                target.setItemEnabled("runslaves", !((Boolean)arg).booleanValue());
            }
        }
        else if (prop.equals("servemasters"))
        {
            if(arg == Boolean.TRUE)
            {
            }
            else if(arg == Boolean.FALSE)
            {
                target.setItemChecked(prop, false);
                assert (count > 0);
                target.setItemEnabled("servemasters", !((Boolean)arg).booleanValue());
            }
        }
    }
}
