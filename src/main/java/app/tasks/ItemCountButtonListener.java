/*
 * Keeps one button in step with items being added, loaded and deleted, as reported through
 * property changes. The item count comes from the ComboSource, or is -1 when none was given. On
 * add or load, an ordinary button is enabled; on delete, it is disabled once no items remain. A
 * button whose label equals the bundle's "trace" string is never enabled or disabled here;
 * instead, the trace controller is set from the trace setting.
 */
package app.tasks;

import app.model.ComboSource;
import app.model.EnvironmentList;
import app.model.ModbusSettings;
import app.ui.AppContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class ItemCountButtonListener implements PropertyChangeListener
{
    private AppContext context;
    private JComponent component;
    private int mode;
    private ComboSource counter;
    private ModbusSettings settings;
    private ResourceBundle messages;

    public ItemCountButtonListener(JComponent comp, int mode, ComboSource counter, AppContext context)
    {
        this.component = comp;
        this.mode = mode;
        this.counter = counter;
        this.context = context;
        this.settings = AppContext.getProperties();
        this.messages = AppContext.getDefaultBundle();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop = evt.getPropertyName();
        int count = -1;
        if(this.counter != null) count = this.counter.getCount();

        // The component is cast on every event, so a component that is not an AbstractButton
        // throws ClassCastException.
        String lbl = ((AbstractButton)this.component).getText();

        if(prop.equals("additem") || prop.equals("loadenv"))
        {
            int i = EnvironmentList.count();
            if(lbl.equals(messages.getString("trace")))
            {
                if(count == 1)
                {
                    settings.setEnableTrace(settings.isEnableTrace());
                    AppContext.getTraceController().setEnabled(settings.isEnableTrace());
                }
            }
            else
            {
                if(!component.isEnabled()) component.setEnabled(true);
            }
        }
        else if(prop.equals("deleteitem") || prop.equals("deleteall1"))
        {
            int posonlist = EnvironmentList.count();
            // Items remain if count is positive, or, in mode 1, if the environment list is
            // non-empty. For example, with count 0, mode 1 and two environments, the method
            // returns here and leaves the button unchanged, while mode 0 falls through and
            // disables it.
            if((count > 0 || (this.mode == 1 && posonlist > 0)))
            {
                // These checks run only when assertions are enabled, and they change no state.
                assert(! (AppContext.getRunState().isSlavesBusy() || AppContext.getRunState().isMastersBusy()));
                if(this.mode == 1 || this.mode == 0)
                {
                    assert(component.isEnabled());
                }
                if(lbl.equals(messages.getString("trace")))
                {
                    if(settings.isLogToWin() || settings.isLogToFile())
                    {
                        assert(component.isEnabled());
                    }
                }
                return;
            }

            if(lbl.equals(messages.getString("trace")))
            {
                settings.setEnableTrace(settings.isEnableTrace());
                AppContext.getTraceController().setEnabled(settings.isEnableTrace());
            }
            else
            {
                component.setEnabled(false);
            }
        }
    }
}
