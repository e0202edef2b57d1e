package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

public final class TraceLogger implements ActionListener, uk.co.norrotec.modbus.Reporter
{
    FrontEnd frame;
    private String lineSeparator;
    private AppContext context;
    JScrollPane scrollPane;
    // Scroll bar has BoundedRangeModel that has Value
    JScrollBar scrollBar;
    JTextArea textArea;
    int lineCount;
    private long lastAppendTime;
    TraceDialog dialog;

    String helpPage = "tracing.html";

    public TraceLogger(FrontEnd parentFrame,
		       AppContext appContext)
    {
	this.frame = parentFrame;
	this.context = appContext;
	this.lineSeparator = System.getProperty("line.separator");
	lastAppendTime = 0;
	dialog = new TraceDialog(this);
	final Timer timer = new Timer(100, this);
	timer.start();
    }

    // Scroll to the end within 0.5 second of the last append,
    // unless the user is dragging the scroll bar
    //
    @Override
    public final void actionPerformed(final ActionEvent dummy)
    {
	if (System.currentTimeMillis() < lastAppendTime + 500 && 
	    ! scrollBar.getValueIsAdjusting())
	    {
		scrollBar.setValue(scrollBar.getMaximum());
	    }
    } 

    @Override
    public final void report(final String path,
			final String line)
    {
	try
	    {
		if (lineCount == 1000)
		    // Keep at most 1000 lines: delete the first line
		    //
		    textArea.getDocument().remove(0, textArea.getLineEndOffset(0));
		else
		    lineCount++;
	    }
	catch (BadLocationException e)
	    {
	    }
	textArea.append(line + lineSeparator);
	lastAppendTime = System.currentTimeMillis();
    } 
}
