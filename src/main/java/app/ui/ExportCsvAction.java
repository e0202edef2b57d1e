package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

final class ExportCsvAction implements ActionListener {
    final MainMenuBar owner;

    ExportCsvAction(MainMenuBar owner) {        
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {        
        owner.host.getStatusPanel().clearMessages();//remove any old error msgs            
        File export = owner.chooseFile(owner.exportChooser, true);
        if (export == null)
            return;
        owner.host.getStatusPanel().showStatus("Exporting slave registers to CSV file ... ");                
        owner.host.showBusy();
            
        // Save in the event thread
        SwingUtilities.invokeLater(new FileCommandTask(this, export));
    }//actionPerformed
           
    
}//ExportCsvAction
