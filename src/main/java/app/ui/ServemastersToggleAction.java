/*
 * Action behind a toggle button that starts or stops serving masters. It first mirrors the
 * button's selected state, then loads all entries before switching on. It stops early if loading
 * fails or serving is already in the requested state. Otherwise a Socket interface is switched
 * through FrontEnd.setRunning, and any other interface type through a new ServeMastersAction.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

import app.model.SlaveList;
import uk.co.norrotec.modbus.ModbusError;

/**
 * Toggle action which switches serving of masters on or off.
 */
final class ServemastersToggleAction extends ActionBase {
    private FrontEnd frontEnd;

    ServemastersToggleAction(FrontEnd obj, String name, String toolTip,
                            Integer mnem, KeyStroke accelerator, AbstractButton[] shadow,
                            Boolean enabl) {
        // The mnem argument is not passed to the superclass, and the icon argument is null.
        super(name, toolTip, null, accelerator, shadow, enabl);
        frontEnd = obj;
    }

    @Override
    public final String toString()  { return ">>>>FrontEnd.ServemastersAction listener<<<<<<"; }

    /**
     * Implements <code>actionPerformed()</code>. Loads the entries when the
     * toggle button is selected, then switches serving on or off to match
     * the state of the button.
     *
     * @param event an <code>ActionEvent</code> encapsulating the details of the
     *              event.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
      boolean isSel = ( (AbstractButton) event.getSource()).isSelected();
      // The checked state follows the button first, so it can be reverted if loading fails.
      setChecked(isSel);
      try {
          if (isSel) {
            SlaveList.loadAll();
          }
      } catch (ModbusError err) {
          frontEnd.statusBar.showError(err.getMessage());
          setChecked(false);
          return;
      }
      if (!isSel) {
        // Switching off disables this action. isSel is false here, so false is passed.
        setEnabled(isSel); // disable toggle button
      }
      //---Ignore request if system is already in required state ------//
      if (AppContext.getRunState().isMastersBusy() == isSel) {
        return;
      }
      if (isSel) {
        // The status bar is cleared only when switching on, so messages stay in place when
        // switching off.
        FrontEnd.instance.statusBar.clear();
      }
      // Socket interfaces are switched through FrontEnd; every other interface type goes through
      // ServeMastersAction.
      if (AppContext.getProperties().getInterfaceType().equals("Socket")) {
        frontEnd.setRunning(isSel);
        return;
      }
      ServeMastersAction serve = new ServeMastersAction(FrontEnd.instance, frontEnd.context);
      try {
        // An IOException from setServing (port can't be opened or set up) is shown, and the toggle
        // is unchecked.
        serve.setServing(isSel);
      } catch (IOException ioe) {
        frontEnd.statusBar.showError(ioe.getMessage());
        setChecked(false);
      }
    }
  }
