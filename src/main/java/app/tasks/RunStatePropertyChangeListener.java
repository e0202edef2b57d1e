/*
 * Reacts to runslaves and servemasters events on a panel: a start disables item group 2 and
 * editing, and a stop re-enables them. Re-enabling is skipped while the matching side is still
 * busy. It is also skipped when the counter reports no items, except on AddSlavePanel and
 * AddEnvPanel, which are re-enabled even when empty. An InterfacePanel is re-enabled when masters
 * stop, without either check.
 */
package app.tasks;

import app.model.ComboSource;
import app.ui.AddEnvPanel;
import app.ui.AddSlavePanel;
import app.ui.AppContext;
import app.ui.BasePanel;
import app.ui.InterfacePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class RunStatePropertyChangeListener implements PropertyChangeListener
{
    private BasePanel target;
    private ComboSource counter;
    private AppContext context;

    public RunStatePropertyChangeListener(BasePanel comp, ComboSource counter, AppContext context)
    {
        this.target = comp;
        this.counter = counter;
        this.context = context;
    }

    public final void propertyChange(PropertyChangeEvent evt)
    {
        String propertyname = evt.getPropertyName();
        Object arg = evt.getNewValue();
        // Stays -1 when there is no counter, which counts as empty for the checks below.
        int numsockets = -1;
        if(this.counter != null) numsockets = this.counter.getCount();

        if (propertyname.equals("runslaves"))
        {
            if (arg == Boolean.TRUE)
            {
                this.target.setItemsEnabled(!((Boolean)arg).booleanValue(), 2);
                this.target.disableEditing();
            }

            else if (arg == Boolean.FALSE)
            {
                if(AppContext.getRunState().isSlavesBusy()) return;
                // With nothing counted, panels other than AddSlavePanel and AddEnvPanel keep their
                // items and editing disabled.
                if (numsockets <= 0 && ! (target instanceof AddSlavePanel ||
                        target instanceof AddEnvPanel))
                {
                    return;
                }
                this.target.setItemsEnabled(!((Boolean)arg).booleanValue(), 2);
                this.target.restoreEditing();
            }
        }
        else if (propertyname.equals("servemasters"))
        {
            if (arg == Boolean.TRUE)
            {
                this.target.setItemsEnabled(!((Boolean)arg).booleanValue(), 2);
                this.target.disableEditing();
            }
            else if (arg == Boolean.FALSE)
            {
                // InterfacePanel skips the busy and count checks and is always re-enabled when
                // masters stop.
                if(this.target instanceof InterfacePanel)
                {
                    this.target.setItemsEnabled(!((Boolean)arg).booleanValue(), 2);
                    this.target.restoreEditing();
                    return;
                }
                if(AppContext.getRunState().isMastersBusy()) return;
                if (numsockets <= 0 && !(target instanceof AddSlavePanel ||
                        target instanceof AddEnvPanel))
                {
                    return;
                }
                this.target.setItemsEnabled(!((Boolean)arg).booleanValue(), 2);
                this.target.restoreEditing();
            }
        }
    }
}
