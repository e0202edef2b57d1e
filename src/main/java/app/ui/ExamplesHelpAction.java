/*
 * Menu listener that, on any action event, asks the application-wide help viewer to show the
 * examples.html page.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExamplesHelpAction implements ActionListener {
    private MainMenu owner;
    
    ExamplesHelpAction(MainMenu owner) {
        this.owner = owner;        
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AppContext.getHelpViewer().showPage("examples.html");                
    }//actionPerformed
    
}//ExamplesHelpAction
