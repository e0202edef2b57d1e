package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

import app.model.SlaveData;

/**
 * File → Import CSV (Registers)...: rows in the exporter's format are merged into the selected slave
 * (ImportCsvAction → ImportCsvTask → MainMenu.importCsvFile); a refused file changes nothing.
 */
class ImportCsvTest
{
    static final String HEADER = "\"Address\",\"Name\",\"Type\",\"Radix\",\"Value\",\"RW\",\"Statement\"\n";

    static File csv(String rows) throws Exception
    {
        File f = File.createTempFile("import", ".csv");
        f.deleteOnExit();
        Files.writeString(f.toPath(), HEADER + rows);
        return f;
    }

    /** Slave 2 as its table shows it: address, name, value, type, radix, RW, and the statement text. */
    static List<String> slave2() throws Exception
    {
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ExportCsvTest.select("2");
            JTable table = FrontEnd.getSlaveTable((short) 2);
            for (int r = 0; r < table.getRowCount(); r++) {
                String row = "";
                for (int c = 0; c < 6; c++)
                    row += table.getModel().getValueAt(r, c) + "|";
                rows.add(row + SlaveData.getRegister(r).getExpression());
            }
        });
        return rows;
    }

    @Test
    void importMergesEditedRowsIntoTheSelectedSlave() throws Exception
    {
        MainMenu menu = ExportCsvTest.load("2");
        File in = csv("\"0\",\"heater\",\"disc/coil\",\"10\",\"1\",\"true\",\"\"\n"
            + "\"10\",\"set \"\"point\"\", C\",\"int16\",\"10\",\"-21\",\"false\",\"if $0 == 1 then 22 else 18\"\n"
            + "\"11\",\"status\",\"uint16\",\"16\",\"65535\",\"false\",\"\"\n"
            + "\"20\",\"count\",\"int32\",\"10\",\"4242\",\"true\",\"$20 + 1\"\n"
            + "\"30\",\"temp\",\"float32\",\"10\",\"3.25\",\"false\",\"( $11 & 255 ) * 2\"\n");

        ExportCsvTest.choose(menu, "Import CSV", menu.imFileChooser, in);

        assertEquals(List.of(
            "0|heater|1|disc/coil|10|true|",
            "5|keep|7|int16|10|false|",
            "10|set \"point\", C|-21|int16|10|false|if $0 == 1 then 22 else 18",
            "11|status|ffff|uint16|16|false|",
            "20|count|4242|int32|10|true|$20 + 1",
            "30|temp|3.25|float32|10|false|( $11 & 255 ) * 2"), slave2());
    }

    /** A refused file leaves slave 2 as it was and says why; no valid statement holds a comma. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "'\"40\",\"odd\",\"int8\",\"10\",\"3\",\"false\",\"\"'|Unknown type [int8]",
        "'\"40\",\"new\",\"int16\",\"10\",\"3\",\"false\",\"if $0 == 1 then 22, else 18\"'|E9",
        "'\"40\",\"new\",\"int16\",\"10\",\"3\",\"false\",\"$5'|Missing a closing quote",
        "'\"40\",\"new\",\"int16\",\"10\",\"3\"'|Number of values different",
        "'\"40\",new \"x\",\"int16\",\"10\",\"3\",\"false\",\"\"'|Illegal characters",
        "'\"4\",\"wide\",\"int32\",\"10\",\"3\",\"false\",\"\"'|Registers 4 and 5 overlap"})
    void refusedImportChangesNothing(String row, String reason) throws Exception
    {
        MainMenu menu = ExportCsvTest.load("2");
        List<String> before = slave2();
        File in = csv("\"41\",\"good\",\"int16\",\"10\",\"1\",\"false\",\"\"\n" + row + "\n");

        SwingUtilities.invokeAndWait(() -> {
            ExportCsvTest.select("2");
            menu.importCsvFile(in);
        });

        String[] status = new String[1];
        SwingUtilities.invokeAndWait(() -> status[0] = ((JLabel) menu.host.getStatusBar().getComponent(0)).getText());
        assertTrue(status[0].contains("Import CSV aborted: "), status[0]);
        assertTrue(status[0].contains(reason), status[0]);
        assertEquals(before, slave2());
    }
}
