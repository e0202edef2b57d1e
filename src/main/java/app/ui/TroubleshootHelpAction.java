/*
 * Menu listener that, on any action event, asks the application-wide help viewer to show the
 * troubleshoot.html page.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TroubleshootHelpAction implements ActionListener {
    private MainMenu owner;
    
    TroubleshootHelpAction(MainMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
         AppContext.getHelpViewer().showPage("troubleshoot.html");                   
    }//actionPerformed
    
}//TroubleshootHelpAction
