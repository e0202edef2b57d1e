package launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.startup.ErrorSink;
import uk.co.norrotec.util.LicenseText;

/**
 * Starts the program the way Bootstrap does and finds the main window with its four menus; the
 * registration stand-ins answer "unregistered".
 */
class LauncherStartTest
{
    @Test
    void startOpensMainWindowWithFourMenus() throws Exception
    {
        braritra.ProductResources.main(new String[0]);
        // StartupTask, then VersionCheckTask, run on the event dispatch thread
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });

        assertNotNull(Launcher.mainWindow);
        String[] titles = new String[4];
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(Launcher.mainWindow.isVisible());
            JMenuBar bar = Launcher.mainWindow.getJMenuBar();
            assertEquals(4, bar.getMenuCount());
            for (int i = 0; i < 4; i++)
                titles[i] = bar.getMenu(i).getText();
        });
        assertArrayEquals(new String[] {"File", "Settings", "View", "Help"}, titles);
        SwingUtilities.invokeAndWait(() -> Launcher.mainWindow.dispose());
    }

    @Test
    void registrationStandInsAnswerUnregistered()
    {
        boolean[] answers = new boolean[2];
        int[] calls = new int[1];
        ErrorSink.start(28, "3.02", "BrariTra", registered -> answers[calls[0]++] = registered);
        assertEquals(1, calls[0]);
        assertFalse(answers[0]);
        assertFalse(ErrorSink.checkVersion(28, 3));
        String[] lines = LicenseText.getLines(28, 3);
        assertEquals(5, lines.length);
        assertTrue(lines[0].toLowerCase().contains("unregistered"));
    }
}
