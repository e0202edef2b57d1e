package app.ui;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Factory for application frames.
 */
public final class FrameFactory {
    /**
     * Return a frame titled with the application prefix that does
     * nothing on close, leaving closing to its window listener.
     */
    static JFrame createFrame(HelpRefreshable panel, 
			      String title, JComponent offset,
			      AppContext ctx) {
	JFrame frame = new JFrame();
	String prefix = AppContext.getAppName();
	frame.setTitle(prefix + title);
	frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	frame.addWindowListener(new FrameCloseListener(frame, panel));
	return frame;
    }
}
