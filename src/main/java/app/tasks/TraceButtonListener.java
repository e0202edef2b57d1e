/*
 * Keeps a trace toggle button in step with the shared settings, reacting to the "trace",
 * "logtofile" and "logtowin" property changes. The button can be selected and usable only while a
 * log target (file or window) is on and at least one slave register exists. Otherwise it is
 * cleared and disabled, and a trace that is still active is switched off in both the settings and
 * the trace controller.
 */
package app.tasks;

import app.model.SlaveList;
import app.model.ModbusSettings;
import app.ui.AppContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class TraceButtonListener
  implements PropertyChangeListener
{
  private AbstractButton button;
  private AppContext context;

  public TraceButtonListener(AbstractButton button, AppContext context)
  {
    this.button = button;
    this.context = context;
  }

  @Override
  public String toString() {
    return "TracePropertyChangeListener";
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    String prop = evt.getPropertyName();
    ModbusSettings setting = AppContext.getProperties();
    int regCount = SlaveList.count();
    boolean enabled = AppContext.getProperties().isEnableTrace();

    if (evt.getPropertyName().equals("trace")) {
      // When the setting and the button disagree, trace on with no registers leaves the button
      // unchanged, and trace on with neither log target is rejected with an exception.
      if (enabled != this.button.isSelected())
      {
        if (enabled) {
          if (regCount == 0) {
            return;
          }
          if ((!setting.isLogToFile()) && (!setting.isLogToWin())) {
            assert false;
            throw new IllegalStateException();
          }
          this.button.setSelected(enabled);
          this.button.setEnabled(enabled);
        }
        else {
          // Turning trace off keeps the button usable while tracing could still be switched back
          // on.
          this.button.setSelected(enabled);
          if ((regCount == 0) || ((!setting.isLogToFile()) && (!setting.isLogToWin())))
          {
            this.button.setEnabled(enabled);
          }
        }
      }
      else if (((setting.isLogToFile()) || (setting.isLogToWin())) && (regCount != 0))
      {
        this.button.setEnabled(true);
      } else {
        this.button.setSelected(false);
        this.button.setEnabled(false);
        // Writes the setting back to false so that later events see trace as off.
        if (setting.isEnableTrace()) {
          setting.setProperty("enabletrace", new Boolean(false));
          AppContext.getTraceController().setEnabled(false);
        }
      }
    }
    if ((evt.getPropertyName().equals("logtofile")) || (evt.getPropertyName().equals("logtowin")))
    {
      if (setting.isLogToFile() || setting.isLogToWin()) {
        if (regCount > 0)
          this.button.setEnabled(true); 
      } else {
        this.button.setSelected(false);
        this.button.setEnabled(false);
        if (setting.isEnableTrace()) {
          setting.setProperty("enabletrace", new Boolean(false));
          AppContext.getTraceController().setEnabled(false);
        }
      }
    }
  }
}
