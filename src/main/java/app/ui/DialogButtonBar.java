package app.ui;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Dialog button bar.
 */
final class DialogButtonBar extends JPanel {
    private DialogButtonBar() {
    }

    private DialogButtonBar(JFrame f, HelpRefreshable owner) {
	window = f;
	rootPane = f.getRootPane();
	this.owner = owner;
	setLayout(new FlowLayout(FlowLayout.RIGHT));
	setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    }

    private DialogButtonBar(JDialog d, HelpRefreshable owner) {
	window = d;
	rootPane = d.getRootPane();
	this.owner = owner;
	setLayout(new FlowLayout(FlowLayout.RIGHT));
	setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    }

    /**
     * Static factory method for creating button bar
     * with OK (initially disabled) and Cancel buttons.
     * @return created dialog button bar
     */
    public static DialogButtonBar createOkBar(Window w, HelpRefreshable owner,
						     boolean refreshAll) {
	DialogButtonBar dbb = null;
	if (w instanceof JFrame) {
	    JFrame f = (JFrame)w;
	    dbb = new DialogButtonBar(f, owner);
	} else if (w instanceof JDialog) {
	    JDialog d = (JDialog)w;
	    dbb = new DialogButtonBar(d, owner);
	}

	dbb.okButton = new JButton();
	dbb.okButton.setEnabled(false);
	dbb.okButton.setRequestFocusEnabled(false);
	dbb.add(dbb.okButton);
	dbb.rootPane.setDefaultButton(dbb.okButton);

	dbb.cancelButton = new JButton();
	dbb.cancelButton.setRequestFocusEnabled(false);
	dbb.cancelAction = new CancelAction(dbb);
	dbb.cancelButton.setAction(dbb.cancelAction);
	dbb.add(dbb.cancelButton);
	return dbb;
	    
    }

    /**
     * Static factory method for creating button bar with a Close
     * button that is also triggered by the escape key.
     * @return created dialog button bar
     */
    static DialogButtonBar createCloseBar(Window w, HelpRefreshable owner,
					boolean refreshAll) {
	DialogButtonBar dbb = null;
	if (w instanceof JFrame) {
	    JFrame f = (JFrame)w;
	    dbb = new DialogButtonBar(f, owner);
	} else if (w instanceof JDialog) {
	    JDialog d = (JDialog)w;
	    dbb = new DialogButtonBar(d, owner);
	}

	dbb.closeButton = new JButton();
	dbb.closeAction = new CloseAction(dbb);
	dbb.closeButton.setAction(dbb.closeAction);
	// bind escape key to the close action
	RootPaneContainer container = (RootPaneContainer)dbb.window;
	InputMap inputMap = container.getRootPane().getInputMap(
	    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	ActionMap actionMap = container.getRootPane().getActionMap();
	inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
		     "CLOSE_ACTION_KEY");
	actionMap.put("CLOSE_ACTION_KEY", dbb.closeAction);
	dbb.add(dbb.closeButton);
	return dbb;
	    
    }

    /**
     * Add listener to be invoked when OK button pressed.
     */
    final void addOkListener(ActionListener listener) {
	okButton.addActionListener(listener);
    }

    /**
     * Set ok button text for different dialogs
     */
    final void setOkText(String text) {
	okButton.setText(text);
    }

    /**
     * Set button as default
     */
    final void setDefaultButton(int id) {
	rootPane.setDefaultButton(okButton);
    }

    /**
     * Enable or disable the supplied button
     */
    final void setButtonEnabled(int id, boolean enable) {
	okButton.setEnabled(enable);
    }

    private CancelAction cancelAction;
    private CloseAction closeAction;
    private JButton closeButton;
    private JButton okButton;
    private JButton cancelButton;
    HelpRefreshable owner;
    Window window;
    private JRootPane rootPane;
}
