/*
 * Combo listener for DeleteAllRegsPanel that takes all its behaviour from ComboBoxListener. The
 * panel argument is accepted but not stored, and actionPerformed only delegates to the superclass.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * <code>SlaveComboActionListener</code> is the slave combo box listener used
 * in <code>DeleteAllRegsPanel</code>.
 */
final class SlaveComboActionListener extends ComboBoxListener {

    SlaveComboActionListener(DeleteAllRegsPanel panel, BasePanel parent, JComboBox combo, ComboSource cs,
                            StatusBar status) {
        super(parent, combo, cs, status);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);
    }
}
