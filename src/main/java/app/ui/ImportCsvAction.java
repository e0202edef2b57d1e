/*
 * Menu listener for CSV import: it cancels any cell edit in the selected slave's register table,
 * clears both status bars, asks the owning menu for a source file, shows a progress message and
 * queues an ImportCsvTask with that file.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

import app.model.SlaveList;

final class ImportCsvAction implements ActionListener {
    final MainMenu owner;

    ImportCsvAction(MainMenu owner) {
      this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        //finish editing from table cell
        int size = SlaveList.count();	
	// With no slaves there is no register table to stop, so the cast and lookup are skipped.
	if(size != 0) {
	    short selectedSlave = SlaveList.getSelectedSlaveId();	            
	    ((RegisterTable)FrontEnd.getSlaveTable(selectedSlave)).stopEditing();	
	}
	
        AppContext.getStatusBar().clear();//reset error label
        owner.host.getStatusBar().clear();//remove any old error msgs 
	    
        // A null file ends the action after the status bars were cleared, with nothing queued.
        File import_ = owner.chooseFile(owner.imFileChooser, false);
        if (import_ == null)
            return;
            
        owner.host.getStatusBar().showInfo("Importing CSV file ... ");                
        owner.host.repaintFrame();
        // Load in the event thread
        SwingUtilities.invokeLater(new ImportCsvTask(this, import_));
    }//actionPerformed
    
}//ImportCsvAction
