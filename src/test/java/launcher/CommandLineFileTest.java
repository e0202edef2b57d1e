package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.error.TypeException;
import app.ui.FrontEnd;
import app.ui.MainMenu;
import app.ui.ServeMastersTest;

/**
 * A settings file named on the command line, through the code Launcher.start runs for it (the program
 * starts once per JVM, so not through a second start): checkCommandPath, then VersionCheckTask.
 */
class CommandLineFileTest
{
    @Test
    void commandLineFileLoadsOrGivesItsStatusMessage(@TempDir Path dir) throws Exception
    {
        FrontEnd frame = Program.start();
        Method check = Launcher.class.getDeclaredMethod("checkCommandPath", File.class);
        check.setAccessible(true);

        // the program starts empty: clear what other tests loaded
        Method reset = MainMenu.class.getDeclaredMethod("resetAll");
        reset.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try { reset.invoke(frame.getJMenuBar()); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        });

        // a good file: a tab for each of its slaves; the first one's registers show
        File good = Files.writeString(dir.resolve("cmd.xml"), String.format(ServeMastersTest.SETTINGS, "Socket", "TCP", "", "High", 15020)).toFile();
        check.invoke(null, good);
        SwingUtilities.invokeAndWait(new VersionCheckTask(good.getPath(), false, good, ""));
        Object[] values = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            values[0] = FrontEnd.getSlaveTable((short) 61).getValueAt(0, 2);
            values[1] = FrontEnd.getSlaveTable((short) 62);
        });
        assertEquals("611", String.valueOf(values[0]));
        assertNotNull(values[1]);

        // a path that doesn't exist: errorcmdpath3, shown in the status bar
        File missing = dir.resolve("nosuch.xml").toFile();
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class, () -> check.invoke(null, missing));
        TypeException te = (TypeException) thrown.getCause();
        assertEquals(Launcher.errorMessages.getString("errorcmdpath3") + "[ " + missing + " ]", te.getMessage());
        SwingUtilities.invokeAndWait(new VersionCheckTask(missing.getPath(), true, missing, te.getMessage()));
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() ->
            shown[0] = ((JLabel) frame.getStatusBar().getComponent(0)).getText());
        assertEquals(te.getMessage().replaceAll("\\s+", " ").trim(),
            shown[0].replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim());
    }
}
