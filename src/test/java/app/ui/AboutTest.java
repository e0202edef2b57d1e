package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Help → About, through its menu item: the dialog shows the version and whether the serial library
 * is loaded.
 */
class AboutTest
{
    @Test
    void aboutShowsVersionAndSerialLibrary() throws Exception
    {
        FrontEnd frame = launcher.Program.start();
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            JMenu help = frame.getJMenuBar().getMenu(3);
            String label = AppContext.getDefaultBundle().getString("helpabout_mi");
            for (int i = 0; i < help.getItemCount(); i++) {
                JMenuItem item = help.getItem(i);
                if (item != null && label.equals(item.getText()))
                    item.doClick();
            }
            AboutDialog about = AppContext.getMainWindow().helpViewer;
            assertTrue(about.isShowing());
            collect(about.getContentPane(), shown);
            about.setVisible(false);
        });
        assertEquals("BrariTra 3.02", shown[0]);
        assertTrue(shown[1].contains("Serial comms library is loaded")
            || shown[1].contains("Serial comms library is not loaded"), shown[1]);
    }

    private static void collect(Container c, String[] shown)
    {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && shown[0] == null)
                shown[0] = ((JLabel) child).getText();
            else if (child instanceof JTextArea)
                shown[1] = ((JTextArea) child).getText();
            else if (child instanceof Container)
                collect((Container) child, shown);
        }
    }
}
