/*
 * Toggles the target's editing against the list's contents. Adding or loading entries disables
 * editing, and deleting enables it again once the counter reports none left. The constructor fails
 * with IllegalStateException when AppContext reports multi-sim mode.
 */
package app.tasks;

import app.model.ComboSource;
import app.model.EnvironmentList;
import app.ui.AppContext;
import app.ui.RunStateTarget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class SlaveButtonListener implements PropertyChangeListener
{
    private AppContext context;
    private RunStateTarget target;
    private JComponent component;
    private int mode;
    private ComboSource counter;

    public SlaveButtonListener(RunStateTarget target, JComponent actual, int mode, ComboSource counter, AppContext context)
    {
        this.target = target;
        // The passed component and mode are ignored: mode is fixed at 2, so every branch below
        // calls target.setEditingEnabled and never touches component.
        this.component = null;
        this.mode = 2;
        if(AppContext.isMultiSim()) throw new IllegalStateException("AddSlave: Multiflag:[" + AppContext.isMultiSim() + "]" );
        this.counter = counter;
        this.context = context;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String propertyname = evt.getPropertyName();
        Object arg = evt.getNewValue();
        // Without a counter, count stays -1, which the delete branch treats as empty.
        int count = -1;
        if(this.counter != null) count = this.counter.getCount();

        if(propertyname.equals("additem") || propertyname.equals("loadenv"))
        {
            if(mode == 2) this.target.setEditingEnabled(false);
            else this.component.setEnabled(true);
        }
        else if(propertyname.equals("deleteitem") || propertyname.equals("deleteall1"))
        {
            int realcount = EnvironmentList.count();
            // EnvironmentList.count() only matters when mode is 1. E.g. deleting the last entry
            // gives count 0, so the else branch re-enables editing.
            if(count > 0 || (this.mode == 1 && realcount > 0))
            {
                // With assertions on, entries must not be deleted while slaves or masters are
                // busy.
                assert(! (AppContext.getRunState().isSlavesBusy() || AppContext.getRunState().isMastersBusy()));
                if(mode == 2) this.target.setEditingEnabled(false);
                else this.component.setEnabled(true);
            }
            else
            {
                if(mode == 2) this.target.setEditingEnabled(true);
                else this.component.setEnabled(false);
            }
        }
    }
}
