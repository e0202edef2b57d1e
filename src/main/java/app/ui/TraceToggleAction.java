/*
 * Action behind the Log toggle (toolbar button and Settings menu item): switches the logging of
 * Modbus packets on or off to match the button, records the choice in the settings and sets the
 * trace switch.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * Toggle action which switches packet logging on or off.
 */
final class TraceToggleAction extends ActionBase {

    TraceToggleAction(FrontEnd obj, String name, String toolTip,
                      Integer mnem, KeyStroke accelerator, AbstractButton[] shadow,
                      Boolean enabl) {
        super(name, toolTip, null, accelerator, shadow, enabl);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
      boolean isSel = ( (AbstractButton) event.getSource()).isSelected();
      setChecked(isSel);
      AppContext.getProperties().setEnableTrace(isSel);
      AppContext.getTraceController().setEnabled(isSel);
    }
  }
