package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * File → Export CSV (Registers)...: the selected slave's registers, as the menu writes them
 * (ExportCsvAction → ExportCsvTask → MainMenu.exportCsvFile).
 */
class ExportCsvTest
{
    static final String SLAVE = "<slavesets><slaveid>%d</slaveid><addmaps><hbase>0</hbase><hsize>65536</hsize>"
        + "<ibase>0</ibase><isize>65536</isize><cbase>0</cbase><csize>65536</csize><dbase>0</dbase><dsize>65536</dsize>"
        + "<byteswap>true</byteswap></addmaps><bigvals><littleendian>false</littleendian><wordregs>true</wordregs>"
        + "<wordcount>false</wordcount></bigvals></slavesets>";
    static final String REG = "<reg><addr>%s</addr><name>%s</name><type>%s</type><radix>%s</radix><val>%s</val>"
        + "<writeable>%s</writeable><expr>%s</expr></reg>";
    /** Slave 1 has registers of five types, slave 2 one register. */
    static final String SETTINGS = "<?xml version=\"1.0\"?><!DOCTYPE configuration SYSTEM \"braritra.dtd\">"
        + "<configuration><commonsets><misc><simname>CSV</simname><interfacetype>Socket</interfacetype>"
        + "<packettype>TCP</packettype><runinterval>1.0</runinterval><enabletrace>false</enabletrace></misc>"
        + "<log><logtowin>false</logtowin><logtofile>false</logtofile><logpath></logpath><logfile></logfile>"
        + "<logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp></log><serial><serport></serport>"
        + "<speed>19200</speed><parity>Even</parity><data>8</data><stop>1</stop><rts>High</rts></serial>"
        + "<socket><sockport>1502</sockport><sockhost>localhost</sockhost></socket></commonsets>"
        + "<slavesettings>" + String.format(SLAVE, 1) + String.format(SLAVE, 2) + "</slavesettings><slaveregisters>"
        + "<slaveregs><slaveid>1</slaveid><regs>"
        + String.format(REG, 0, "heater", "disc/coil", 10, 1, true, "")
        + String.format(REG, 10, "set \"point\", C", "int16", 10, -21, false, "if $0 == 1 then 22 else 18")
        + String.format(REG, 11, "status", "uint16", 16, 65535, false, "")
        + String.format(REG, 20, "count", "int32", 10, 100000, true, "$20 + 1")
        + String.format(REG, 30, "temp", "float32", 10, 21.5, false, "( $11 &amp; 255 ) * 2")
        + "</regs></slaveregs><slaveregs><slaveid>2</slaveid><regs>"
        + String.format(REG, 5, "keep", "int16", 10, 7, false, "")
        + "</regs></slaveregs></slaveregisters><envregisters/></configuration>";

    /** Starts the program, loads SETTINGS alone and selects the tab of the slave, as a user clicks it. */
    static MainMenu load(String slave) throws Exception
    {
        MainMenu menu = (MainMenu) launcher.Program.start().getJMenuBar();
        SwingUtilities.invokeAndWait(() -> {
            menu.resetAll();  // as a bundled example is opened: Open Settings merges into what is loaded
            assertEquals(0, menu.loadSettings(new ByteArrayInputStream(SETTINGS.getBytes(StandardCharsets.UTF_8))));
            select(slave);
        });
        return menu;
    }

    static void select(String slave)
    {
        SlaveTabs.tabbedPane.setSelectedIndex(SlaveTabs.tabbedPane.indexOfTab(slave));
    }

    /** Clicks a File menu item (it must be enabled), picks the file in its chooser, lets the queued task run. */
    static void choose(MainMenu menu, String label, JFileChooser chooser, File file) throws Exception
    {
        JMenu fileMenu = menu.getMenu(0);
        JMenuItem item = null;
        for (int i = 0; i < fileMenu.getItemCount(); i++)
            if (fileMenu.getItem(i) != null && fileMenu.getItem(i).getText().startsWith(label))
                item = fileMenu.getItem(i);
        assertTrue(item.isEnabled(), label + " is enabled once slaves exist");
        JMenuItem click = item;
        Thread menuItem = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(click::doClick);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        menuItem.start();
        for (int i = 0; i < 200 && !chooser.isShowing(); i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        menuItem.join(10000);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void exportWritesTheSelectedSlavesRegisters() throws Exception
    {
        MainMenu menu = load("1");
        File csv = File.createTempFile("export", ".csv");
        csv.deleteOnExit();

        choose(menu, "Export CSV", menu.expFileChooser, csv);

        assertEquals(List.of(
            "\"Address\",\"Name\",\"Type\",\"Radix\",\"Value\",\"RW\",\"Statement\"",
            "\"0\",\"heater\",\"disc/coil\",\"10\",\"1\",\"true\",\"\"",
            "\"10\",\"set \"\"point\"\", C\",\"int16\",\"10\",\"-21\",\"false\",\"if $0 == 1 then 22 else 18\"",
            "\"11\",\"status\",\"uint16\",\"16\",\"65535\",\"false\",\"\"",
            "\"20\",\"count\",\"int32\",\"10\",\"100000\",\"true\",\"$20 + 1\"",
            "\"30\",\"temp\",\"float32\",\"10\",\"21.5\",\"false\",\"( $11 & 255 ) * 2\""),
            Files.readAllLines(csv.toPath()));
    }
}
