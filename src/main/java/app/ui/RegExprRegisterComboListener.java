/*
 * Adds no behaviour to ComboBoxListener: the panel, combo, source and status bar go to its
 * constructor, and action events to its handler.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

final class RegExprRegisterComboListener extends ComboBoxListener {

    RegExprRegisterComboListener(RegexEditPanel p, BasePanel panel, JComboBox cb, ComboSource comboSource, StatusBar sb) {
        super(panel, cb, comboSource, sb);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }
}
