package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowWindowListener implements ActionListener {
    private MainMenuBar owner;

    ShowWindowListener(MainMenuBar owner) {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        TraceLogger traceLog = AppContext.getTraceLogger();
        traceLog.tracer.setVisible(true);        
    }//actionPerformed
    
}//ShowWindowListener
