/*
 * A modeless trace dialog for a TraceLogger. The constructor wires Clear, Close and Help buttons
 * to listeners that receive both the dialog and the logger. It builds a read-only 17-row,
 * 43-column text area in a scroll pane and stores the area, pane and vertical scroll bar on the
 * logger for it to use. The dialog is then packed and placed relative to the logger's frame.
 */
package app.ui;

import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class TraceDialog extends JDialog {
    TraceDialog(TraceLogger owner) {
	// modeless dialog
	super(owner.frame, AppContext.getAppName() + AppContext.getDefaultBundle().
		    getString("tracetitle"), false);
	this.owner = owner;
	final JButton clearButton = new JButton("Clear");
	clearButton.setToolTipText("Clear Trace");
	final JButton closeButton = new JButton("Close");
	final JButton helpButton = new JButton("Help");
	final JPanel buttonPanel = new JPanel();
	buttonPanel.add(clearButton);
	buttonPanel.add(closeButton);
	buttonPanel.add(helpButton);
	clearButton.addActionListener(new ClearTraceListener(this, owner));
	closeButton.addActionListener(new CloseTraceListener(this, owner));
	helpButton.addActionListener(new HelpTraceListener(this, owner));
	// These are assigned into the logger, so building another dialog for the same logger replaces
	// them.
	owner.textArea = new JTextArea(17, 43);
	owner.textArea.setEditable(false);
	owner.scrollPane = new JScrollPane(owner.textArea);
	owner.scrollBar = owner.scrollPane.getVerticalScrollBar();
	final JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.add(owner.scrollPane);
	panel.add(buttonPanel);
	final Container cp = getContentPane();
	cp.add(panel);
	this.pack();
	// Positioning follows pack so the dialog's final size is used.
	this.setLocationRelativeTo(owner.frame);
    }

    final TraceLogger owner;
}
