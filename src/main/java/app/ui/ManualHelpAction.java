/*
 * Swing Action that opens the help page whose file name the owning window supplies.
 */
package app.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public final class ManualHelpAction extends AbstractAction {
    /**
     * Mnemonic H, applied only by the no-argument constructor.
     */
    private final Integer helpMnemonicKey = new Integer(KeyEvent.VK_H);     
    private Window owner;
    private AppContext context;

    ManualHelpAction() {
        super("HelpManual");
        putValue(MNEMONIC_KEY, helpMnemonicKey);
    }
       
    ManualHelpAction(String name, Window owner, AppContext context) {      
        super(name);
        this.owner = owner;        
        this.context = context;
    }
            
     @Override
     public final void actionPerformed(ActionEvent e) {
            // The owner must be a FrontEnd; any other Window makes this cast throw
            // ClassCastException.
            AppContext.getHelpViewer().showPage(((FrontEnd)owner).getHtmlFileName());          
     }//actionPerformed
          
    
}//ManualHelpAction
