package app.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

/**
 * The help viewer (MainPanel) opens the manual from the class path and follows a link in it.
 */
class HelpViewerTest
{
    @Test
    void manualOpensAndLinkIsFollowed() throws Exception
    {
        ResourceBundle pr = new braritra.ProductResources();
        AppContext context = new AppContext(pr.getString("progname"), pr.getString("progcode"),
            pr.getString("guiresources"), pr.getString("exresources"), pr.getString("copyrightyr"));
        AppContext.setDocPath(pr.getString("docpath"));

        MainPanel[] viewer = new MainPanel[1];
        String[] href = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            viewer[0] = new MainPanel(null, context);
            viewer[0].showPage(AppContext.getAppName().toLowerCase() + ".html");
            // first link to another page in the manual
            HTMLDocument doc = (HTMLDocument) viewer[0].htmlPane.getDocument();
            for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid() && href[0] == null; it.next()) {
                String h = (String) it.getAttributes().getAttribute(HTML.Attribute.HREF);
                if (h != null && h.endsWith(".html"))
                    href[0] = h;
            }
        });
        assertTrue(viewer[0].isVisible());
        assertTrue(viewer[0].htmlPane.getPage().toString().endsWith("doc/braritra.html"));
        assertNotNull(href[0], "the manual links to another page");

        SwingUtilities.invokeAndWait(() -> {
            try {
                URL target = new URL(viewer[0].htmlPane.getPage(), href[0]);
                viewer[0].htmlPane.fireHyperlinkUpdate(new HyperlinkEvent(viewer[0].htmlPane,
                    HyperlinkEvent.EventType.ACTIVATED, target, href[0]));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        SwingUtilities.invokeAndWait(() -> { });  // the link is followed in a queued task
        assertTrue(viewer[0].htmlPane.getPage().toString().endsWith("doc/" + href[0]));
        SwingUtilities.invokeAndWait(() -> viewer[0].dispose());
    }
}
