/*
 * A Swing action that hides a window.
 */
package app.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public final class WindowCloseAction extends AbstractAction {
    private Window w;

    WindowCloseAction() {
	super("Close");
	// "MnemonicKey" is the key behind Action.MNEMONIC_KEY, so C becomes the mnemonic; only this
	// constructor sets it.
	putValue("MnemonicKey", mnemonicKey);
    }

    WindowCloseAction(String name, Window w) {
	super(name);
	this.w = w;
    }

    /**
     * Hide the window.
     */
    public final void actionPerformed(ActionEvent evt) {
	// Hiding rather than disposing lets the window be shown again with its state kept.
	w.setVisible(false);
    }

    /**
     * Field initializers run after super returns and before the constructor body, so this value is
     * set when putValue reads it.
     */
    private final Integer mnemonicKey = new Integer(KeyEvent.VK_C);
}
