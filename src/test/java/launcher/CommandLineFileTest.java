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

/**
 * A settings file named on the command line, through the code Launcher.start runs for it (the program
 * starts once per JVM, so not through a second start): checkCommandPath, then VersionCheckTask.
 */
class CommandLineFileTest
{
    static final String SLAVE = "<slavesets><slaveid>%d</slaveid><slavename>S%<d</slavename><addmaps><hbase>0</hbase>"
        + "<hsize>65536</hsize><ibase>0</ibase><isize>65536</isize><cbase>0</cbase><csize>1</csize><dbase>0</dbase>"
        + "<dsize>1</dsize><byteswap>true</byteswap></addmaps><bigvals><littleendian>false</littleendian>"
        + "<wordregs>false</wordregs><wordcount>false</wordcount></bigvals></slavesets>";
    static final String REGS = "<slaveregs><slaveid>%d</slaveid><regs><reg><addr>3</addr><name>r</name><type>uint16</type>"
        + "<radix>10</radix><val>%d</val><writeable>true</writeable><expr></expr></reg></regs></slaveregs>";
    static final String SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE configuration SYSTEM \"braritra.dtd\">\n<configuration><commonsets><misc><simname>cmd</simname>"
        + "<interfacetype>Socket</interfacetype><packettype>TCP</packettype><runinterval>1.0</runinterval>"
        + "<enabletrace>false</enabletrace></misc><log><logtowin>false</logtowin><logtofile>false</logtofile>"
        + "<logpath></logpath><logfile></logfile><logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp></log>"
        + "<serial><serport></serport><speed>19200</speed><parity>Even</parity><data>8</data><stop>1</stop><rts>High</rts>"
        + "</serial><socket><sockport>15020</sockport><sockhost>localhost</sockhost></socket></commonsets>"
        + "<slavesettings>" + String.format(SLAVE, 37) + String.format(SLAVE, 38) + "</slavesettings>"
        + "<slaveregisters>" + String.format(REGS, 37, 421) + String.format(REGS, 38, 422) + "</slaveregisters><envregisters/>"
        + "</configuration>\n";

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
        File good = Files.writeString(dir.resolve("cmd.xml"), SETTINGS).toFile();
        check.invoke(null, good);
        SwingUtilities.invokeAndWait(new VersionCheckTask(good.getPath(), false, good, ""));
        Object[] values = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            values[0] = FrontEnd.getSlaveTable((short) 37).getValueAt(0, 2);
            values[1] = FrontEnd.getSlaveTable((short) 38);
        });
        assertEquals("421", String.valueOf(values[0]));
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
