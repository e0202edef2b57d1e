package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.Permission;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * File → Exit ends the program with status 0 (the exit is caught, so the test run goes on).
 */
class ExitTest
{
    @Test
    @SuppressWarnings("removal")
    void exitItemEndsTheProgram() throws Exception
    {
        FrontEnd frame = launcher.Program.start();
        int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) { }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                JMenu file = frame.getJMenuBar().getMenu(0);
                JMenuItem exit = file.getItem(file.getItemCount() - 1);
                assertEquals(AppContext.getDefaultBundle().getString("fileexit_mi"), exit.getText());
                assertThrows(SecurityException.class, exit::doClick);
            });
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }
}
