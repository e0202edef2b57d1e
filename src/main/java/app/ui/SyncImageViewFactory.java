package app.ui;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

/**
 * This view factory instructs the contained ImageViews to load their contents
 * synchronously.
 *
 */
final class SyncImageViewFactory extends HTMLEditorKit.HTMLFactory {

    SyncImageViewFactory(HelpViewer p) {
    }

    @Override
    public final View create(Element elem) {
        View rv = super.create(elem);
        if (rv instanceof ImageView) {
            ((ImageView) rv).setLoadsSynchronously(true);
        }
        return rv;
    }
}
