package app.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

/**
 * Help → Manual opens the manual in the program's help viewer, and a link in it is followed.
 */
class HelpViewerTest
{
    @Test
    void manualOpensAndLinkIsFollowed() throws Exception
    {
        EditSettingsTest.fe = launcher.Program.start();
        String[] href = new String[1];
        EditSettingsTest.ui(() -> EditSettingsTest.item("helpman_mi").doClick());
        HelpViewer viewer = AppContext.getHelpViewer();
        SwingUtilities.invokeAndWait(() -> {
            // first link to another page in the manual
            HTMLDocument doc = (HTMLDocument) viewer.htmlPane.getDocument();
            for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid() && href[0] == null; it.next()) {
                String h = (String) it.getAttributes().getAttribute(HTML.Attribute.HREF);
                if (h != null && h.endsWith(".html"))
                    href[0] = h;
            }
        });
        assertTrue(viewer.isVisible());
        assertTrue(viewer.htmlPane.getPage().toString().endsWith("doc/braritra.html"));
        assertNotNull(href[0], "the manual links to another page");

        SwingUtilities.invokeAndWait(() -> {
            try {
                URL target = new URL(viewer.htmlPane.getPage(), href[0]);
                viewer.htmlPane.fireHyperlinkUpdate(new HyperlinkEvent(viewer.htmlPane,
                    HyperlinkEvent.EventType.ACTIVATED, target, href[0]));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        SwingUtilities.invokeAndWait(() -> { });  // the link is followed in a queued task
        assertTrue(viewer.htmlPane.getPage().toString().endsWith("doc/" + href[0]));
        SwingUtilities.invokeAndWait(() -> viewer.setVisible(false));
    }
}
