package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.norrotec.modbus.TraceLog;

/**
 * Settings → Log on the running program: the program's TraceLog reaches the log window and the log
 * file (under its header) only while Log is on, each as "log to window" / "log to file" say; the
 * log window's Clear empties it.
 */
class LogToggleTest
{
    static final String SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE configuration SYSTEM \"braritra.dtd\">\n<configuration><commonsets><misc><simname>log</simname>"
        + "<interfacetype>Socket</interfacetype><packettype>TCP</packettype><runinterval>1.0</runinterval>"
        + "<enabletrace>false</enabletrace></misc><log><logtowin>true</logtowin><logtofile>true</logtofile>"
        + "<logpath>%s</logpath><logfile>t.log</logfile><logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp>"
        + "</log><serial><serport></serport><speed>19200</speed><parity>Even</parity><data>8</data><stop>1</stop>"
        + "<rts>High</rts></serial><socket><sockport>15021</sockport><sockhost>127.0.0.1</sockhost></socket></commonsets>"
        + "<slavesettings><slavesets><slaveid>5</slaveid><slavename>L</slavename><addmaps><hbase>0</hbase>"
        + "<hsize>65536</hsize><ibase>0</ibase><isize>65536</isize><cbase>0</cbase><csize>1</csize><dbase>0</dbase>"
        + "<dsize>1</dsize><byteswap>true</byteswap></addmaps><bigvals><littleendian>false</littleendian>"
        + "<wordregs>false</wordregs><wordcount>false</wordcount></bigvals></slavesets></slavesettings>"
        + "<slaveregisters><slaveregs><slaveid>5</slaveid><regs><reg><addr>1</addr><name>r</name><type>uint16</type>"
        + "<radix>10</radix><val>1</val><writeable>true</writeable><expr></expr></reg></regs></slaveregs></slaveregisters><envregisters/>"
        + "</configuration>\n";

    @Test
    void linesReachWindowAndFileOnlyWhileLogIsOn(@TempDir Path dir) throws Exception
    {
        launcher.Program.start();
        byte[] xml = String.format(SETTINGS, dir).getBytes(StandardCharsets.UTF_8);
        AbstractButton[] log = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            AppContext.getMainWindow().resetAll();
            assertEquals(0, AppContext.getMainWindow().loadSettings(new ByteArrayInputStream(xml)));
            log[0] = AppContext.getMainWindow().getEnableTraceItem();
            if (log[0].isSelected())
                log[0].doClick();
            clear();
        });
        TraceLog trace = AppContext.getTraceLog();

        trace.logMessage("M001", "before");
        SwingUtilities.invokeAndWait(log[0]::doClick);
        trace.logMessage("M001", "request 1");
        AppContext.getProperties().setLogToWin(false);
        trace.logMessage("M001", "file only");
        SwingUtilities.invokeAndWait(log[0]::doClick);
        trace.logMessage("M001", "after");

        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            shown[0] = AppContext.getTraceLogger().textArea.getText();
            clear();
            shown[1] = AppContext.getTraceLogger().textArea.getText();
        });
        assertTrue(shown[0].matches("[0-9:.]+: request 1\\R"), shown[0]);
        assertEquals("", shown[1]);

        List<String> lines = Files.readAllLines(dir.resolve("t.log"));
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(0).startsWith(AppContext.getDefaultBundle().getString("logdate")));
        assertTrue(lines.get(1).startsWith(AppContext.getDefaultBundle().getString("logsets")));
        assertTrue(lines.get(2).endsWith(": request 1") && lines.get(3).endsWith(": file only"), lines.toString());
    }

    /** Presses the log window's Clear button. */
    private static void clear()
    {
        TraceDialog window = AppContext.getTraceLogger().dialog;
        JButton clear = (JButton) ((java.awt.Container) ((java.awt.Container) window.getContentPane()
            .getComponent(0)).getComponent(1)).getComponent(0);
        clear.doClick();
    }
}
