/*
 * Menu listener that opens the help page named after the application, lowercased with .html added,
 * so an application name of Foo gives foo.html.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProductHelpAction implements ActionListener {
    private MainMenu owner;
    
    ProductHelpAction(MainMenu owner) {
        this.owner = owner;        
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AppContext.getHelpViewer().showPage(AppContext.getAppName().toLowerCase() + ".html");                  
    }//actionPerformed    
    
}//ProductHelpAction
