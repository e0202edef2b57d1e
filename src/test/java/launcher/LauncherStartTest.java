package launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.ui.FrontEnd;

/**
 * Starts the program the way Bootstrap does and finds the main window: title, its four menus, the
 * toolbar's three toggles and the status bar.
 */
class LauncherStartTest
{
    @Test
    void startOpensMainWindow() throws Exception
    {
        FrontEnd frame = Program.start();
        String[] menus = new String[4];
        List<String> toggles = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(frame.isShowing());
            assertTrue(frame.getTitle().startsWith("BrariTra"), frame.getTitle());
            JMenuBar bar = frame.getJMenuBar();
            for (int i = 0; i < menus.length; i++)
                menus[i] = bar.getMenu(i).getText();
            Container pane = frame.getContentPane();
            JToolBar tools = (JToolBar) ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.PAGE_START);
            for (Component c : tools.getComponents())
                if (c instanceof AbstractButton)
                    toggles.add(((AbstractButton) c).getText());
            assertTrue(frame.getStatusBar().isShowing());
        });
        assertArrayEquals(new String[] {"File", "Settings", "View", "Help"}, menus);
        assertEquals(List.of("Log", "Run Slave Simulation", "Serve Masters"), toggles);
    }
}
