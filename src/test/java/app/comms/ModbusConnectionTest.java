package app.comms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.model.ModbusSettings;
import app.ui.AppContext;
import app.ui.TraceLogger;
import uk.co.norrotec.modbus.TraceLog;

/**
 * The logging path: TraceLog → ModbusConnection → log window (TraceLogger) and log file
 * (ModbusConfig), switched by setEnabled and by the "log to window" / "log to file" settings.
 */
class ModbusConnectionTest
{
    @TempDir
    File dir;

    @Test
    void linesGoToWindowAndFileOnlyWhileEnabled() throws Exception
    {
        ResourceBundle pr = new braritra.ProductResources();
        AppContext context = new AppContext(pr.getString("progname"), pr.getString("progcode"),
            pr.getString("guiresources"), pr.getString("exresources"), pr.getString("copyrightyr"));
        ModbusSettings settings = AppContext.getProperties();
        settings.setLogPath(dir.getPath());
        settings.setLogFileName("test.log");
        settings.setSetsPath("sets.xml");
        settings.setLogToWin(true);
        settings.setLogToFile(true);

        TraceLogger[] window = new TraceLogger[1];
        SwingUtilities.invokeAndWait(() -> window[0] = new TraceLogger(null, context));
        ModbusConnection conn = new ModbusConnection(context, window[0], new ModbusConfig(context));
        TraceLog trace = new TraceLog(conn);
        trace.setMessagesEnabled(true);

        trace.logMessage("M001", "before");
        conn.setEnabled(true);
        trace.logMessage("M001", "request 1");
        settings.setLogToWin(false);
        trace.logMessage("M001", "file only");
        conn.setEnabled(false);
        trace.logMessage("M001", "after");

        Field f = TraceLogger.class.getDeclaredField("textArea");
        f.setAccessible(true);
        String shown = ((JTextArea) f.get(window[0])).getText();
        assertTrue(shown.contains("request 1"));
        assertFalse(shown.contains("file only") || shown.contains("before") || shown.contains("after"));

        List<String> lines = Files.readAllLines(new File(dir, "test.log").toPath());
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(0).startsWith(AppContext.getDefaultBundle().getString("logdate")));
        assertEquals(AppContext.getDefaultBundle().getString("logsets") + "sets.xml", lines.get(1));
        assertTrue(lines.get(2).endsWith("request 1"));
        assertTrue(lines.get(3).endsWith("file only"));
    }
}
