package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProductHelpAction implements ActionListener {
    private MainMenuBar owner;
    
    ProductHelpAction(MainMenuBar owner) {
        this.owner = owner;        
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AppContext.getHelpViewer().showPage(AppContext.getProductName().toLowerCase() + ".html");                  
    }//actionPerformed    
    
}//ProductHelpAction
