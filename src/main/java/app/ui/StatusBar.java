/*
 * Shows one message at a time in a left-aligned label with an error, warning or info icon. Calls
 * made off the event dispatch thread are re-posted to it as tasks. Newlines are first flattened to
 * spaces, then wrapText breaks the text to fit the bar's width and truncates it, and toHtml wraps
 * the result in html so the label honours the breaks.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

// A status bar that is really just a bordered one-row textfield
//
public final class StatusBar  extends JPanel
{
    /**
     * The icons are taken from the look-and-feel defaults when the class loads.
     */
    static final Icon errorIcon = 
	UIManager.getDefaults().getIcon("OptionPane.errorIcon");
    static final Icon warningIcon = 
	UIManager.getDefaults().getIcon("OptionPane.warningIcon");
    static final Icon infoIcon = 
	UIManager.getDefaults().getIcon("OptionPane.informationIcon");
    private JLabel label;
    private Dimension size;
    private AppContext context;

    StatusBar()
    {
	label = new JLabel();
	// Default preferred size; the message constructor replaces it.
	size = new Dimension(470, 60);
	add(label);
	// Left justify (see FlowLayout constructor comments)
	((FlowLayout)this.getLayout()).setAlignment(FlowLayout.LEFT);
	this.setPreferredSize(size);
	setBorder(BorderFactory.createLoweredBevelBorder());
    }

    StatusBar(final AppContext context)
    {
	this();
	this.context = context;
    }

    StatusBar(final String message, 
	      final Dimension size,
	      final AppContext context)
    {
	this();
	label.setText(message);
	this.size = size;
	this.context = context;
	this.setPreferredSize(size);
    }

    @Override
    public final String toString()
    {
	return "StatusBar";
    }

    public final void clear()
    {
	// Off the event dispatch thread, clearing is queued as a task instead of touching the label
	// directly.
	if (! EventQueue.isDispatchThread())
	    {
		SwingUtilities.invokeLater(new ClearStatusTask(this));
	    }
	else
	    clearNow();
    }

    final void clearNow()
    {
	label.setIcon(null);
	label.setText("");
	label.repaint();
    }

    public final void showError(String message)
    {
	if (! EventQueue.isDispatchThread())
	    SwingUtilities.invokeLater(new ShowErrorTask(this, message));
	else
	    showWithIcon(errorIcon, message);
    }

    private void showWithIcon(final Icon icon,
			      String message)
    {
	label.setIcon(icon);
	StringBuffer sb = new StringBuffer();
	StringBuffer html = new StringBuffer();
	for (int i = 0; i < message.length(); i++)
	    {
		// Replace newlines with spaces
		if (message.charAt(i) == '\n')
		    sb.append(' ');
		else
		    sb.append(message.charAt(i));
	    }
	// The wrap width is reduced by the icon's width, so the icon must not be null here.
	message = wrapText(sb.toString(), icon.getIconWidth());
	html = toHtml(message);
	label.setText(html.toString());
	label.repaint();
    }

    final void showWarning(String message)
    {
	if (! EventQueue.isDispatchThread())
	    SwingUtilities.invokeLater(new ShowWarningTask(this, message));
	else
	    showWithIcon(warningIcon, message);
    }

    public final void showInfo(String message)
    {
	if (! EventQueue.isDispatchThread())
	    SwingUtilities.invokeLater(new ShowInfoTask(this, message));
	else
	    showWithIcon(infoIcon, message);
    }

    /**
     * Turns each newline into a break, e.g. "a\nb" becomes "<html>a<br>b</html>".
     */
    private static StringBuffer toHtml(final String message)
    {
	StringBuffer sb = new StringBuffer();
	StringBuffer html = new StringBuffer();

	for (int i =0; i < message.length(); i++)
	    {
		if (message.charAt(i) == '\n')
		    sb.append("<br>");
		else
		    sb.append(message.charAt(i));
	    }
	html.append("<html>");
	html.append(sb);
	html.append("</html>");

	return html;
    }

    // sample html format
    //
    // <html> This line wraps; will <br> return and end on first line </html>

    private String wrapText(String message,
			    final int imageWidth)
    {
	String wrapped = "";
	int w = 0;
	FontMetrics metrics;

	// Start at left margin
	if ("maindialog".equals(getName()))
	    w = (int)AppContext.getFrontEnd().getSize().getWidth() - 
		imageWidth - 40;
	else if (getWidth() > 0)
	    w = (int)getSize().getWidth() - imageWidth - 40;
	else // not laid out yet: its preferred width
	    w = (int)size.getWidth() - imageWidth - 40;

	metrics = label.getFontMetrics(label.getFont());
	metrics.charsWidth(message.toCharArray(),
			   0,
			   message.length()); 
	int i= fitLength(metrics, w, message);
	int line = 1;

	// Each pass takes the prefix that fits and moves the cut back to a nearby space. It adds that
	// text plus " <br>" to the result and continues with the rest. When the rest fits entirely it
	// is appended and the loop ends.
	while (message.length() >= i)
	    {
		final String previous = wrapped;
		wrapped += message.substring(0, i);
		final String s = message.substring(i);

		if (s.length() > 0)
		    {
			final int breakIndex = findBreakIndex(message.substring(0, i));

			// Break at the last space if there is one
			if (breakIndex != -1)
			    i = breakIndex;

			final String lineText = previous + message.substring(0, i);
			message = message.substring(i);
			i = fitLength(metrics, w, message);

			// Truncate once the last allowed line is reached
			if ((line == 3 && size.getWidth() < 800) ||
			    (line == 2 && size.getWidth() == 800))
			    {
				wrapped = lineText + " . . .";
				break;
			    }

			// And end of line
			wrapped = lineText + " " + "<br>"; 
		    }
		else
		    break;

		line++;
	    }

	return wrapped;
    }

    /**
     * Scans back from the last character over at most 31 positions, e.g. indices 49 down to 19 for
     * a 50-character string. It returns the first space found, or -1.
     */
    private static int findBreakIndex(final String s)
    {
	// Extra safety - probably longer than a word can get
	final int maxSearch = 30;
	int index = s.length() - 1;
	final int id = index;
	for (int i = index; i >= 0 && i >= id - maxSearch; i--)
	    {
		if (s.charAt(i) == ' ')
		    {
			return i;
		    }
	    }

	return -1;
    }

    /**
     * Grows the prefix until its width reaches the limit and returns that length, or the whole
     * length when everything fits. With 7-pixel characters and a limit of 20, widths go 0, 7, 14,
     * 21, so it returns 3.
     */
    private static int fitLength(final FontMetrics metrics,
				 final int line,
				 final String message)
    {
	int i = 0;
	int w = 0;
	int oldi = 0;

	while (w < line && i <= message.length())
	    {
		oldi = i;
		w = length(metrics, message, i++);
	    }

	return oldi;
    }

    /**
     * Width in pixels of the first end characters of s.
     */
    private static int length(final FontMetrics m,
			      final String s,
			      final int end)
    {
	final String sub = s.substring(0, end);
	int wid = m.charsWidth(s.toCharArray(), 0, sub.length());

	return wid;
    }
}
