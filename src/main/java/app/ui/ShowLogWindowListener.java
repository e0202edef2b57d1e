/*
 * Makes the shared trace logger's dialog visible when the bound action fires; the MainMenu passed
 * to the constructor is only stored.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowLogWindowListener implements ActionListener {
    private MainMenu owner;

    ShowLogWindowListener(MainMenu owner) {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        TraceLogger traceLog = AppContext.getTraceLogger();
        traceLog.dialog.setVisible(true);        
    }//actionPerformed
    
}//ShowLogWindowListener
