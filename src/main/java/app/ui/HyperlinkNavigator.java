/*
 * Runnable that loads a hyperlink event's URL into the help browser's HTML pane. A load failure is
 * rethrown unchecked, with the base path and link text in the message.
 */
package app.ui;

import java.awt.Cursor;
import java.io.IOException;

import javax.swing.event.HyperlinkEvent;

final class HyperlinkNavigator implements Runnable {
    private HelpBrowser owner;
    private HyperlinkEvent event;
    private String url;


    HyperlinkNavigator( HelpBrowser creator, HyperlinkEvent evt,String action) {
      owner= creator;
      event= evt;
      url= action;
    }

    @Override
    public final void run() {
      try {
	owner.viewer.htmlPane.setPage( event.getURL());
      } catch( IOException ioe) {
	String errstr= "Can't display page: "+ owner.viewer.basePath+ url;
	throw new RuntimeException( errstr);
      }
      finally {
	// Runs on success and on failure, so the pane's cursor is always set back to the default.
	owner.viewer.htmlPane.
	  setCursor( Cursor.getDefaultCursor());
      }
    }

}
