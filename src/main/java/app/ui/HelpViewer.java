package app.ui;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The help viewer: a window that shows the HTML pages found under the doc
 * path on the class path.
 */
public final class HelpViewer extends JFrame {
    JEditorPane htmlPane;
    String basePath;

    HelpViewer(JFrame frame, AppContext context) {
        super(AppContext.getAppName() + AppContext.getDefaultBundle().getString("helptitle"));
        basePath = AppContext.getDocPath();
        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.setEditorKit(new HelpEditorKit(this));
        htmlPane.addHyperlinkListener(new HelpBrowser(this));
        JScrollPane scrollPane = new JScrollPane(htmlPane);
        scrollPane.setPreferredSize(new Dimension(700, 550));
        getContentPane().add(scrollPane);
        pack();
        setLocationRelativeTo(frame);
    }

    /** Shows the help page with the given name (relative to the doc path). */
    public void showPage(String page) {
        URL url = ClassLoader.getSystemClassLoader().getResource(basePath + page);
        try {
            htmlPane.setPage(url);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Can't display page: " + basePath + page,
                                          getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        setVisible(true);
        toFront();
    }
}
