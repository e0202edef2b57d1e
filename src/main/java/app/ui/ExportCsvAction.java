/*
 * Menu listener for CSV export: it clears old status messages, asks the owning menu for a target
 * file, shows a progress message, then queues an ExportCsvTask with the chosen file.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

final class ExportCsvAction implements ActionListener {
    final MainMenu owner;

    ExportCsvAction(MainMenu owner) {        
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {        
        owner.host.getStatusBar().clear();//remove any old error msgs            
        File export = owner.chooseFile(owner.expFileChooser, true);
        // A null file ends the action with nothing queued.
        if (export == null)
            return;
        owner.host.getStatusBar().showInfo("Exporting slave registers to CSV file ... ");                
        owner.host.repaintFrame();
            
        // Save in the event thread
        SwingUtilities.invokeLater(new ExportCsvTask(this, export));
    }//actionPerformed
           
    
}//ExportCsvAction
