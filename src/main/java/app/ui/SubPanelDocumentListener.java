/*
 * Document listener that calls the panel's onInputChanged after each insertion or removal of text
 * in the watched document.
 */
package app.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SubPanelDocumentListener implements DocumentListener {
    private BasePanel panel;

    SubPanelDocumentListener(BasePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final String toString() {
         return "LeafSubPanel.DocumentListener";
    }
    
    @Override
    public final void changedUpdate(DocumentEvent e) { }

    @Override
    public final void insertUpdate(DocumentEvent e) { 
         panel.onInputChanged();
    }
    
    @Override
    public final void removeUpdate(DocumentEvent e) {  
         panel.onInputChanged();
    }

}//SubPanelDocumentListener
