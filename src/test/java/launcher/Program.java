package launcher;

import javax.swing.SwingUtilities;

import app.ui.FrontEnd;

/**
 * Test helper: starts the program once per test run, as Bootstrap does (ProductResources.main →
 * Launcher.start), and waits until its main window is shown. Every program test goes through it and
 * sets up the state it needs itself (for example by loading its own settings).
 */
public final class Program
{
    private Program() {}

    public static synchronized FrontEnd start() throws Exception
    {
        if (Launcher.mainWindow == null) {
            braritra.ProductResources.main(new String[0]);
            for (int i = 0; i < 400 && (Launcher.mainWindow == null || !Launcher.mainWindow.isShowing()); i++)
                Thread.sleep(50);
        }
        // let StartupTask and VersionCheckTask finish on the event thread
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        return Launcher.mainWindow;
    }
}
