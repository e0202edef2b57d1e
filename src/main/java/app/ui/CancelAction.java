package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {
    private DialogButtonBar dialog;
    private final Integer mnemonicKey = new Integer(KeyEvent.VK_C);

    CancelAction(DialogButtonBar dialog) {
        super("Cancel");
        this.dialog = dialog;
        putValue(MNEMONIC_KEY, mnemonicKey);
    }

    /** Process the cancel button in the dialog. */
    public final void actionPerformed(ActionEvent e) {
        dialog.window.setVisible(false);
        dialog.owner.refreshAll();
    }
}
