package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.model.SlaveData;

/** A register's cells in the main window's slave table: RegisterTableModel.setValueAt → ConfigValidator. */
class RegisterTableEditTest
{
    @Test
    void valueInRangeAppliedOutOfRangeRefused() throws Exception
    {
        EditSettingsTest.load();
        FrontEnd fe = EditSettingsTest.fe;
        JTable t = EditSettingsTest.find(SlaveTabs.getTabbedPane(), JTable.class, JTable::isShowing);
        int row = SlaveData.indexOfRegister(0, (short) 1);   // "heater", disc/coil, 0
        EditSettingsTest.ui(() -> t.setValueAt("2", row, 2));
        assertEquals(0, SlaveData.getRegister(row).getValue());
        assertTrue(((JLabel) fe.statusBar.getComponent(0)).getText().contains("Value"));
        EditSettingsTest.ui(() -> t.setValueAt("1", row, 2));
        assertEquals(1, SlaveData.getRegister(row).getValue());
    }

    @Test
    void floatBeyondItsRangeRefused() throws Exception
    {
        ExportCsvTest.load("1");
        JTable t = EditSettingsTest.find(SlaveTabs.getTabbedPane(), JTable.class, JTable::isShowing);
        int row = SlaveData.indexOfRegister(30, (short) 1);   // "temp", float32, 21.5
        EditSettingsTest.ui(() -> t.setValueAt("1e39", row, 2));
        assertEquals(21.5, SlaveData.getRegister(row).getValue());
    }

    /** A click on a slave's tab (TabChangeListener → SlaveTabs.selectEntry) sizes its table to that slave's rows. */
    @Test
    void clickedTabShowsAllItsSlavesRows() throws Exception
    {
        ExportCsvTest.load("2");   // slave 1 has five registers, slave 2 one
        EditSettingsTest.ui(SlaveTabs.getTabbedPane()::revalidate);   // laid out as the shown window is, hidden tab too
        EditSettingsTest.ui(() -> ExportCsvTest.select("1"));
        JTable t = EditSettingsTest.find(SlaveTabs.getTabbedPane(), JTable.class, JTable::isShowing);
        assertEquals(5 * t.getRowHeight(), t.getHeight());
    }
}
