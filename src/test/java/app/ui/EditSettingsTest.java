package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.util.function.Predicate;
import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import app.model.*;

/** Settings → Edit Settings...: each screen group through its tree node and its panel's own button. */
class EditSettingsTest
{
    static FrontEnd fe;

    static void ui(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void load() throws Exception
    {
        fe = launcher.Program.start();
        ui(() -> { MainMenu mm = (MainMenu) fe.getJMenuBar(); mm.resetAll(); mm.loadSettings(ClassLoader.getSystemResourceAsStream(AppContext.getSimsPath() + "2_room_heater_on_off.xml")); });
    }

    static <T> T find(Container c, Class<T> k, Predicate<T> p)
    {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x) && p.test(k.cast(x))) return k.cast(x);
            T t = x instanceof Container ? find((Container) x, k, p) : null;
            if (t != null) return t;
        }
        return null;
    }

    static JMenuItem item(String key)
    {
        String label = AppContext.getDefaultBundle().getString(key);
        for (int m = 0; m < fe.getJMenuBar().getMenuCount(); m++)
            for (Component c : fe.getJMenuBar().getMenu(m).getMenuComponents())
                if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
        return null;
    }

    /** Opens the editor (Ctrl-W's item) and selects the n-th tree node, over its tabs, holding a panel of the given class. */
    static <T extends BasePanel> T open(Class<T> kind, int n) throws Exception
    {
        Object[] out = new Object[1];
        int[] k = {n};
        ui(() -> {
            item("setsedit_mi").doClick();
            Container cp = ((JFrame) SettingsEditor.getWindow()).getContentPane();
            for (String tab : new String[] {"tab1_log", "tab2_log", "tab3_log"}) {
                find(cp, JButton.class, b -> AppContext.getDefaultBundle().getString(tab).equals(b.getText())).doClick();
                JTree tree = find(cp, JTree.class, JTree::isShowing);
                for (int r = 0; r < tree.getRowCount(); r++)
                    if (kind.isInstance(((DefaultMutableTreeNode) tree.getPathForRow(r).getLastPathComponent()).getUserObject()) && k[0]-- == 0) {
                        tree.setSelectionRow(r);
                        out[0] = ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
                        return;
                    }
            }
        });
        return kind.cast(out[0]);
    }

    /** Sets the fields, presses the panel's own button, returns its status line. */
    static String apply(BasePanel p, Runnable fill) throws Exception
    {
        ui(fill);
        ui(() -> ((JButton) p.buttonBar.getComponent(0)).doClick());
        return ((JLabel) p.statusBar.getComponent(0)).getText();
    }

    @Test
    void slaves() throws Exception
    {
        load();
        AddSlavePanel add = open(AddSlavePanel.class, 0);
        assertTrue(apply(add, () -> add.slaveIdField.setText("300")).contains("1 - 255"));
        assertEquals(2, SlaveList.count());
        apply(add, () -> { add.slaveIdField.setText("7"); add.slaveNameField.setText("Pump"); });
        assertEquals("Pump", SlaveList.getSlaveName("7"));
        assertEquals(3, SlaveTabs.getTabbedPane().getTabCount());

        EntryTablePanel map = open(EntryTablePanel.class, 0);
        JTable t = find(map, JTable.class, x -> true);
        ui(() -> t.setValueAt("100", 0, 1));
        assertEquals(0, SlaveList.getSettings(0).getHBase(), "the slave changes only on Apply");
        assertTrue(p(map).isEnabled());
        apply(map, () -> { });
        assertEquals(100, SlaveList.getSettings(0).getHBase());

        SlaveDeletePanel del = open(SlaveDeletePanel.class, 0);
        apply(del, () -> del.slaveCombo.setSelectedItem("7"));
        assertEquals(2, SlaveTabs.getTabbedPane().getTabCount());
        assertEquals(-1, SlaveList.indexOf("7"));
    }

    static JButton p(BasePanel b)
    {
        return (JButton) b.buttonBar.getComponent(0);
    }

    @Test
    void registers() throws Exception
    {
        load();
        AddRegPanel add = open(AddRegPanel.class, 0);
        assertTrue(apply(add, () -> { add.addressField.setText("4"); add.nameField.setText("b"); add.typeCombo.setSelectedIndex(3); add.valueField.setText("40000"); })
            .contains("int16"));
        assertEquals(3, SlaveData.getRegisterCount());
        assertEquals("", apply(add, () -> { add.addressField.setText("4"); add.typeCombo.setSelectedIndex(5); add.valueField.setText("1.5"); }));
        assertEquals("float32", SlaveData.getSlaveRegister(4, (short) 1).getType());

        RegexEditPanel expr = open(RegexEditPanel.class, 0);
        apply(expr, () -> { expr.regCombo.setSelectedIndex(0); expr.exprTextArea.setText("1"); });
        assertEquals("1", SlaveData.getSlaveRegister(0, (short) 1).getExpression());

        DeleteRegisterPanel del = open(DeleteRegisterPanel.class, 0);
        apply(del, () -> del.registerCombo.setSelectedIndex(1));
        assertEquals(3, SlaveData.getRegisterCount());
        DeleteAllRegsPanel all = open(DeleteAllRegsPanel.class, 0);
        apply(all, () -> { });
        assertEquals(0, SlaveData.getRegisterCount());
    }

    @Test
    void registerListsShowTheSelectedSlavesRegistersAtOnce() throws Exception
    {
        load();
        RegexEditPanel expr = open(RegexEditPanel.class, 0);
        assertEquals("0", expr.regCombo.getSelectedItem());
        assertTrue(expr.exprTextArea.getText().startsWith("if $2$100"), expr.exprTextArea.getText());

        DeleteRegisterPanel del = open(DeleteRegisterPanel.class, 0);
        assertEquals("0", del.registerCombo.getSelectedItem());
        apply(del, () -> { });
        assertEquals(2, SlaveData.getRegisterCount());
        assertEquals("100", del.registerCombo.getSelectedItem());

        ui(() -> del.slaveCombo.setSelectedItem("2"));
        assertEquals(1, del.registerCombo.getItemCount());
        assertEquals("100", del.registerCombo.getSelectedItem());
        assertEquals("100", SlaveData.getSelected());
    }

    @Test
    void addRegisterGoesThroughTheRegisterMap() throws Exception
    {
        load();
        EntryTablePanel words = open(EntryTablePanel.class, 1);
        JTable t = find(words, JTable.class, x -> true);
        ui(() -> t.setValueAt(Boolean.TRUE, 0, 2)); // slave 1: Word Registers, its float32s take 100-101 and 102-103
        apply(words, () -> { });
        AddRegPanel add = open(AddRegPanel.class, 0);
        assertTrue(apply(add, () -> { add.addressField.setText("101"); add.typeCombo.setSelectedIndex(4); }).contains("overlap"));
        assertEquals(3, SlaveData.getRegisterCount());
        // two at 104 and 105: the second overlaps the first, which is taken back
        assertTrue(apply(add, () -> { add.quantityField.setText("2"); add.addressField.setText("104"); add.typeCombo.setSelectedIndex(4); })
            .contains("overlap"));
        assertEquals(3, SlaveData.getRegisterCount());
        assertEquals("", apply(add, () -> { add.quantityField.setText("1"); add.addressField.setText("104"); add.typeCombo.setSelectedIndex(4); }));
        assertEquals("int32", SlaveData.getSlaveRegister(104, (short) 1).getType());
    }

    @Test
    void unconnectedSlaveIsNotServed() throws Exception
    {
        load();
        int port = ServeMastersTest.freePort();
        InterfacePanel ip = open(InterfacePanel.class, 0);
        apply(ip, () -> ip.portField.setText(String.valueOf(port)));
        EntryTablePanel connected = open(EntryTablePanel.class, 2);
        JTable t = find(connected, JTable.class, x -> true);
        JMenuItem serve = ServeMastersTest.serveItem(fe);
        for (boolean on : new boolean[] {false, true}) {
            ui(() -> t.setValueAt(on, 1, 1));
            apply(connected, () -> { });
            ui(serve::doClick);
            try (java.net.Socket master = ServeMastersTest.connect(port)) {
                byte[] reply = ServeMastersTest.call(master, "TCP", 2, 3, 0, 100, 0, 1);
                assertEquals(on ? 3 : 0x83, reply[0] & 255);
                assertEquals(on ? 4 : 0x0A, reply[1]);
            }
            ServeMastersTest.stop(serve);
        }
    }

    @Test
    void environment() throws Exception
    {
        load();
        AddEnvPanel add = open(AddEnvPanel.class, 0);
        assertFalse(apply(add, () -> { add.nameField.setText(""); add.valueField.setText("1"); }).isEmpty());
        assertEquals(2, EnvironmentList.getEnvList().size());
        apply(add, () -> { add.nameField.setText("tank"); add.valueField.setText("12"); });
        assertNotNull(EnvironmentList.findEnv("tank"));
        EditEnvExprPanel expr = open(EditEnvExprPanel.class, 0);
        apply(expr, () -> { expr.regCombo.setSelectedItem("tank"); expr.exprArea.setText("tank + 1"); });
        assertEquals("tank + 1", EnvironmentList.findEnv("tank").getExpression());
        DeleteEnvPanel del = open(DeleteEnvPanel.class, 0);
        apply(del, () -> del.nameCombo.setSelectedItem("tank"));
        assertEquals(2, EnvironmentList.getEnvList().size());

        ModbusSettings ps = AppContext.getProperties();
        EditCycleIntervalPanel run = open(EditCycleIntervalPanel.class, 0);
        assertTrue(apply(run, () -> run.intervalInput.setText("0")).contains("0.001"));
        assertEquals(1.0, ps.getRunInterval());
        apply(run, () -> run.intervalInput.setText("2.5"));
        assertEquals(2.5, ps.getRunInterval());
        SimNamePanel name = open(SimNamePanel.class, 0);
        apply(name, () -> name.simNameField.setText("Plant"));
        assertEquals("Plant", ps.getSimName());
    }

    @Test
    void interfaceSettings() throws Exception
    {
        load();
        ModbusSettings ps = AppContext.getProperties();
        InterfacePanel ip = open(InterfacePanel.class, 0);
        assertTrue(apply(ip, () -> ip.portField.setText("70000")).contains("65535"));
        assertEquals(502, ps.getSocketPort());
        apply(ip, () -> ip.portField.setText("1503"));
        assertEquals(1503, ps.getSocketPort());
        String msg = apply(ip, () -> ip.interfaceCombo.setSelectedItem("Serial"));
        assertEquals("Serial", ps.getInterfaceType(), msg);
    }

    @Test
    void serialInterfaceShowsTheSerialSettings() throws Exception
    {
        load();
        ServeMastersTest.load("Serial", "RTU", "ttyS9", "High", 502);
        InterfacePanel ip = open(InterfacePanel.class, 0);
        assertArrayEquals(new Component[] {ip.serialPanel}, ip.contentPanel.getComponents());
    }

    @Test
    void logging() throws Exception
    {
        load();
        ModbusSettings ps = AppContext.getProperties();
        LogSettingsPanel log = open(LogSettingsPanel.class, 0);
        assertFalse(apply(log, () -> log.sizeField.setText("abc")).isEmpty());
        assertEquals("1", ps.getLogSize());
        apply(log, () -> { log.sizeField.setText("5"); log.rawCheckBox.setSelected(true); });
        assertEquals("5", ps.getLogSize());
        assertTrue(ps.isLogRaw());
    }
}
