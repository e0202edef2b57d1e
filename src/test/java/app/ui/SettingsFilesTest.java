package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import app.model.SlaveList;

/**
 * File menu jobs: Open Settings (a bad file is refused naming its line, the previous settings
 * stay), Save Settings (the saved file loads again unchanged) and Simulation Examples.
 */
class SettingsFilesTest
{
    // two slaves, registers of several types, a statement, no environment properties
    static final String GOOD = """
        <?xml version="1.0" encoding="UTF-8"?>
        <!DOCTYPE configuration SYSTEM "braritra.dtd">
        <configuration><commonsets>
        <misc><simname>Two &amp; more</simname><interfacetype>Socket</interfacetype><packettype>TCP</packettype><runinterval>1.0</runinterval><enabletrace>false</enabletrace></misc>
        <log><logtowin>false</logtowin><logtofile>false</logtofile><logpath>/tmp/a &amp; b</logpath><logfile>t.log</logfile><logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp></log>
        <serial><serport></serport><speed>19200</speed><parity>Even</parity><data>8</data><stop>1</stop><rts>High</rts></serial>
        <socket><sockport>15020</sockport><sockhost>localhost</sockhost></socket></commonsets>
        <slavesettings>
        <slavesets><slaveid>1</slaveid><slavename>Pump</slavename><addmaps><hbase>0</hbase><hsize>1000</hsize><ibase>0</ibase><isize>500</isize><cbase>0</cbase><csize>100</csize><dbase>0</dbase><dsize>50</dsize><byteswap>true</byteswap></addmaps><bigvals><littleendian>false</littleendian><wordregs>false</wordregs><wordcount>false</wordcount></bigvals></slavesets>
        <slavesets><slaveid>7</slaveid><slavename>Meter</slavename><addmaps><hbase>0</hbase><hsize>65536</hsize><ibase>0</ibase><isize>65536</isize><cbase>0</cbase><csize>0</csize><dbase>0</dbase><dsize>0</dsize><byteswap>true</byteswap></addmaps><bigvals><littleendian>true</littleendian><wordregs>false</wordregs><wordcount>false</wordcount></bigvals></slavesets>
        </slavesettings><slaveregisters>
        <slaveregs><slaveid>1</slaveid><regs>
        <reg><addr>3</addr><name>run</name><type>disc/coil</type><radix>10</radix><val>1</val><writeable>true</writeable><expr></expr></reg>
        <reg><addr>10</addr><name>speed</name><type>int16</type><radix>10</radix><val>-42</val><writeable>true</writeable><expr>$10 * 1</expr></reg>
        <reg><addr>20</addr><name>flow</name><type>float32</type><radix>10</radix><val>12.5</val><writeable>false</writeable><expr></expr></reg>
        </regs></slaveregs>
        <slaveregs><slaveid>7</slaveid><regs>
        <reg><addr>0</addr><name>status</name><type>uint16</type><radix>16</radix><val>48879</val><writeable>false</writeable><expr></expr></reg>
        <reg><addr>100</addr><name>total</name><type>int32</type><radix>10</radix><val>123456</val><writeable>true</writeable><expr></expr></reg>
        </regs></slaveregs></slaveregisters><envregisters/></configuration>
        """;

    // the program with GOOD loaded into emptied settings
    static MainMenu menu() throws Exception
    {
        launcher.Program.start();
        MainMenu menu = AppContext.getMainWindow();
        SwingUtilities.invokeAndWait(menu::resetAll);
        open(menu, write("good", GOOD));
        return menu;
    }

    // File → Open Settings... once the file is chosen
    static void open(MainMenu menu, File file) throws Exception
    {
        SwingUtilities.invokeAndWait(new OpenFileTask(new OpenFileAction(menu), file));
        SwingUtilities.invokeAndWait(() -> { });
    }

    // File → Save Settings... once the file is chosen
    static String save(MainMenu menu, File file) throws Exception
    {
        SwingUtilities.invokeAndWait(new SaveFileTask(new SaveFileAction(menu), file));
        file.deleteOnExit();
        return Files.readString(file.toPath());
    }

    static File write(String name, String text) throws Exception
    {
        File file = new File(System.getProperty("java.io.tmpdir"), "wfiles_" + name + ".xml");
        Files.writeString(file.toPath(), text);
        file.deleteOnExit();
        return file;
    }

    static String status(MainMenu menu) throws Exception
    {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() ->
            text[0] = ((JLabel) menu.statusLog.getComponent(0)).getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
        return text[0];
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "<val>-42</val>|<val>-4x2</val>|lineno [14]",                        // value the handler refuses
        "<radix>10</radix><val>12.5</val>|<val>12.5</val>|lineno [15]",      // element the DTD refuses
        "</regs></slaveregs></slaveregisters>|</regs></slaveregisters>|lineno [20]",  // not well-formed
        "<addr>20</addr>|<addr>5</addr>|[10] [5]"})                          // refused after it applied
    void openWithErrorIsRefusedNamingLineAndKeepsPrevious(String good, String bad, String error) throws Exception
    {
        MainMenu menu = menu();
        String before = save(menu, File.createTempFile("wfiles", ".xml"));

        open(menu, write("bad", GOOD.replace(good, bad).replace("Two &amp; more", "Bad")));

        assertTrue(status(menu).contains(error), status(menu));
        assertEquals(before, save(menu, File.createTempFile("wfiles", ".xml")));
    }

    @Test
    void savedFileLoadsAgainUnchanged() throws Exception
    {
        MainMenu menu = menu();
        File first = File.createTempFile("wfiles", ".xml");
        String saved = save(menu, first);
        for (String part : new String[] {"<simname>Two &amp; more</simname>", "<logpath>/tmp/a &amp; b</logpath>",
                "<isize>500</isize>", "<val>-42</val>", "<expr>$10 * 1</expr>", "<val>48879</val>", "<envregisters>"})
            assertTrue(saved.contains(part), part);

        SwingUtilities.invokeAndWait(menu::resetAll);
        open(menu, first);

        assertEquals(2, SlaveList.count());
        assertEquals(saved, save(menu, File.createTempFile("wfiles", ".xml")));
    }

    @Test
    void eachExampleLoadsAndShowsItsHelpPage() throws Exception
    {
        MainMenu menu = menu();
        assertEquals(7, menu.setsFiles.length);
        for (Object label : menu.setsFiles) {
            // File → Simulation Examples... once an example is picked
            SwingUtilities.invokeAndWait(new OpenExampleTask(new OpenExampleAction(menu, "examples"), label));
            SwingUtilities.invokeAndWait(() -> { });

            String file = (String) menu.setsNames.get(label);
            assertEquals(file, AppContext.getProperties().getSetsPath());
            assertTrue(SlaveList.count() > 0, file);
            String page = file.substring(file.indexOf('_') + 1, file.indexOf(".xml")) + ".html";
            assertTrue(AppContext.getHelpViewer().htmlPane.getPage().toString().endsWith("doc/" + page), file);
            assertTrue(status(menu).contains(AppContext.getDefaultBundle().getString("simsetshelp_i")), status(menu));
        }
    }
}
