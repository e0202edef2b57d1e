package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Help → About, through its menu item: the dialog shows the version and that the serial library
 * is loaded.
 */
class AboutTest
{
    @Test
    void aboutShowsVersionAndSerialLibrary() throws Exception
    {
        EditSettingsTest.fe = launcher.Program.start();
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            EditSettingsTest.item("helpabout_mi").doClick();
            AboutDialog about = AppContext.getMainWindow().aboutDialog;
            assertTrue(about.isShowing());
            shown[0] = EditSettingsTest.find(about.getContentPane(), JLabel.class, l -> true).getText();
            shown[1] = EditSettingsTest.find(about.getContentPane(), JTextArea.class, t -> true).getText();
            about.setVisible(false);
        });
        assertEquals("BrariTra 3.02", shown[0]);
        // the build puts the serial library on the tests' library path, as it lies beside the jar
        assertTrue(shown[1].contains("Serial comms library is loaded"), shown[1]);
    }
}
