/*
 * Menu listener that ends the JVM with status 0 as soon as any action event arrives.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitAction implements ActionListener {   

    ExitAction(MainMenu owner) {
        
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        System.exit(0);
    }
    
}//ExitAction
