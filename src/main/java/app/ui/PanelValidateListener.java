/*
 * Action listener that forwards every action event from a control to its BasePanel's
 * onInputChanged.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelValidateListener implements ActionListener {
    private BasePanel panel;

    PanelValidateListener(BasePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
         panel.onInputChanged();
    }//actionPerformed

}//PanelValidateListener
