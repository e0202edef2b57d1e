/*
 * Supplies the dialog's "Close" button action with C as its mnemonic; running it hides the dialog
 * window and then has the owner refresh everything.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction {
    private DialogButtonBar dialog;
    private final Integer mnemonicKey = new Integer(KeyEvent.VK_C);

    CloseAction(DialogButtonBar dialog) {
        super("Close");
        this.dialog = dialog;
        putValue(MNEMONIC_KEY, mnemonicKey);
    }

    /** Process the close button in the dialog. */
    public final void actionPerformed(ActionEvent e) {
        dialog.window.setVisible(false);
        dialog.owner.refreshAll();
    }
}
