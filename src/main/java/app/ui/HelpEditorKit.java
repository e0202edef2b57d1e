/*
 * An HTMLEditorKit for the help viewer that creates views through SyncImageViewFactory and makes
 * documents that load synchronously.
 */
package app.ui;

import javax.swing.text.Document;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

final class HelpEditorKit extends HTMLEditorKit {
    HelpEditorKit(HelpViewer panel) {
	super();
	this.panel = panel;
    }

    public final ViewFactory getViewFactory() {
	// Each call builds a new factory bound to the same help panel.
	return new SyncImageViewFactory(panel);
    }

    public final Document createDefaultDocument() {
	HTMLDocument htmlDoc = (HTMLDocument)super.createDefaultDocument();
	// In HTMLDocument a negative priority means synchronous loading, so content is parsed on the
	// calling thread instead of in the background.
	htmlDoc.setAsynchronousLoadPriority(-1);
	return htmlDoc;
    }

    private HelpViewer panel;
}
