package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

import app.model.EntryStore;

final class ImportCsvAction implements ActionListener {
    final MainMenuBar owner;

    ImportCsvAction(MainMenuBar owner) {
      this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        //finish editing from table cell
        int size = EntryStore.getSlaveCount();	
	if(size != 0) {
	    short selectedSlave = EntryStore.getSelectedSlaveId();	            
	    ((RegisterTable)FrontEnd.getSlaveTable(selectedSlave)).stopEditing();	
	}
	
        owner.context.getErrorLabel().reset();//reset error label
        owner.host.getStatusPanel().clearMessages();//remove any old error msgs 
	    
        File import_ = owner.chooseFile(owner.importChooser, false);
        if (import_ == null)
            return;
            
        owner.host.getStatusPanel().showStatus("Importing CSV file ... ");                
        owner.host.showBusy();
        // Load in the event thread
        SwingUtilities.invokeLater(new FileLoadTask(this, import_));
    }//actionPerformed
    
}//ImportCsvAction
