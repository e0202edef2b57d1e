package app.ui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

/**
 * Leaf panel of the settings editor tree: a form with its own
 * OK/Cancel/Help button bar and status bar.
 */
public abstract class BasePanel extends JPanel implements HelpRefreshable {
    private String title;
    final DialogButtonBar buttonBar;
    final StatusBar statusBar;
    final DocumentListener documentListener;
    final ActionListener actionListener;
    PortPopupListener portPopupListener;
    final ResourceBundle resources;
    final AppContext context;
    final Window parentWindow;

    BasePanel(String title, String okText, Window window, AppContext context) {
	this.title = title;
	this.context = context;
	this.parentWindow = window;
	resources = AppContext.getDefaultBundle();
	setLayout(new BorderLayout());
	buttonBar = DialogButtonBar.createOkBar(window, this, false);
	buttonBar.setOkText(okText);
	JButton helpButton = new JButton(resources.getString("help"));
	helpButton.addActionListener(new HelpButtonListener(this));
	buttonBar.add(helpButton);
	statusBar = new StatusBar(context);
	statusBar.setName("panel");
	documentListener = new SubPanelDocumentListener(this);
	actionListener = new PanelValidateListener(this);
    }

    @Override
    public String toString() {
	return title;
    }

    /** Reload the form from the model and clear the message. */
    public void refreshAll() {
	refresh();
	statusBar.clear();
    }

    /** Load the fields from the model. */
    public void refresh() {
    }

    public void setItemsEnabled(boolean enabled, int mode) {
    }

    public void setListEnabled(boolean enabled, JComponent component) {
    }

    public void showSelection(JComponent component) {
    }

    /** Input was edited: recheck the OK button and clear the message. */
    public void onInputChanged() {
	restoreEditing();
	statusBar.clear();
    }

    /** Recompute whether the OK button is enabled. */
    public void restoreEditing() {
	enableEditing();
    }

    public void enableEditing() {
	buttonBar.setButtonEnabled(1, true);
    }

    public void disableEditing() {
	disableButtons();
    }

    final void disableButtons() {
	buttonBar.setButtonEnabled(1, false);
    }
}
