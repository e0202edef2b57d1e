package app.ui;

import java.awt.Cursor;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Follows the links clicked in the help viewer.
 */
final class HelpBrowser implements HyperlinkListener {
    HelpViewer viewer;

    HelpBrowser(HelpViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            viewer.htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SwingUtilities.invokeLater(new HyperlinkNavigator(this, e, e.getDescription()));
        }
    }
}
