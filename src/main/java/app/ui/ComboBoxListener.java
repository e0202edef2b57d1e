/*
 * Forwards the item chosen in a combo box to a ComboSource, but only when it differs from what the
 * source already holds. Each action first clears the status bar, if one was given.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import app.model.ComboSource;

/**
 * Passes the item selected in a combo box on to a selection source.
 *
 */
public class ComboBoxListener implements ActionListener {

    private ComboSource selectionHandler;
    private StatusBar statusBar;
    private JComboBox combo;

    ComboBoxListener(BasePanel panel, JComboBox c, ComboSource tab,
            StatusBar bar) {
        combo = c;
        selectionHandler = tab;
        statusBar = bar;
        String id = " COMBO [" + c.getName() + "] (combo listener) "
                + panel.toString();
    }

    @Override
    public String toString() {
        return "ComboListener";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (statusBar != null) {
            statusBar.clear();
        }

        // ignore events while nothing is selected
        String s1 = (String) combo.getSelectedItem();
        int n = combo.getSelectedIndex();

        // An action with no selected item, or with index -1, is ignored.
        if (s1 == null || n == -1) {
            return;
        }

        ComboBoxListener listener = this;
        String item = (String) combo.getSelectedItem();
        String currentSelection = listener.selectionHandler.getSelectedItem();
        // The source is told only when it already has a non-empty selection and the combo shows a
        // different item. For example, source "3" with combo "5" calls selectItem("5"); an empty
        // source, or the same item, does nothing.
        if (currentSelection.equals("") || item.equals(currentSelection)) {
            return;
        }

        if (!currentSelection.equals("")) {
            listener.selectionHandler.selectItem(item);
            return;
        }

        if (listener.combo.getName().equals("slaves")) {
            throw new IllegalStateException(AppContext.getBundle().getString("illgslavesel"));
        }
    }
}
