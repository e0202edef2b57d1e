/*
 * Reads the slave id through the dialog's own parser and duplicate check, so the rules for valid
 * ids live in AddSlavePanel. A new id is added to the master SlaveList. In multi-slave mode the
 * dialog is also asked to save the slave, with a flag saying whether it was a duplicate. Errors
 * arrive as OutOfRangeException and are shown in the dialog's status bar, and the progress bar is
 * cleared on every path.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.OutOfRangeException;
import app.model.SlaveList;

/**
 * Listener which adds the slave entered in an <code>AddSlavePanel</code>.
 * <p>The slave id is read from the dialog and, unless it is a duplicate, the
 * slave is added to the <code>SlaveList</code>. The dialog form is then
 * reset.
 */
final class SlaveAddListener implements ActionListener {
        private AppContext app;
        private AddSlavePanel dialog;

        SlaveAddListener(AddSlavePanel addSlaveDialog, AppContext ac) {
            dialog = addSlaveDialog;
            app = ac;
    }
   /**
    * Implements <code>ActionListener.actionPerformed()</code>.
    *
    * @param ev an <code>ActionEvent</code> describing the details of the event.
    */
   @Override
   public final void actionPerformed(ActionEvent ev) {
       String slaveid;
       boolean duplicate = false;
       // The raw trimmed text is kept for saveSlaveName and for rebuilding the duplicate-name error
       // message below.
       slaveid = dialog.slaveIdField.getText().trim();

       try {
           SlaveList ms = AppContext.getMasterModel();
           // parseSlaveId may throw OutOfRangeException, which skips both the add and the form
           // reset.
           short slaveId = dialog.parseSlaveId();
           if (dialog.isDuplicate(slaveId)) {
               duplicate = true;
           }
           else {
               // New slaves are added with false as the second argument.
               ms.addSlave(slaveId, false);
           }

           // only in multi-slave mode
           if (AppContext.isMultiSim()) {
               // saveSlaveName runs for duplicates too; the flag tells it which case applies.
               dialog.saveSlaveName(duplicate, slaveid);
           }
           dialog.refresh(); // reset dialog form ready for next input
       }
       catch (OutOfRangeException exc) {
           // The form is reset only when the message exactly equals the duplicate text built from
           // the bundle's "slave[" and "dup" strings plus the id and name. Any other error leaves
           // the input in place so it can be corrected.
           if (exc.getMessage().equals(dialog.configBundle.getString("slave[") + slaveid +
                   "] with name [" + dialog.slaveNameField.getText().trim() +
                   dialog.configBundle.getString("dup"))) {
               // reset dialog form ready for next input
               dialog.refresh();
           }
           dialog.statusBar.showError(exc.getMessage());
       }

       finally {
           // Runs after success and failure alike.
           AppContext.getStatusBar().clear();
       }
   }
}
