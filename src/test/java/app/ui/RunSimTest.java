package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.error.TypeException;
import app.model.EnvironmentList;
import app.model.Register;
import app.model.SlaveData;

/**
 * Settings → Run Slave Simulation: the toolbar toggle (RunSimAction) evaluates the register and
 * environment statements every run interval; a statement naming a missing register stops the run.
 */
class RunSimTest
{
    static final String REG = "<reg><addr>%d</addr><name>r</name><type>int16</type><radix>10</radix><val>0</val>"
        + "<writeable>false</writeable><expr>%s</expr></reg>";
    static final String SETTINGS = "<?xml version=\"1.0\"?><!DOCTYPE configuration SYSTEM \"braritra.dtd\">"
        + "<configuration><commonsets><misc><simname>run</simname><interfacetype>Socket</interfacetype>"
        + "<packettype>TCP</packettype><runinterval>0.1</runinterval><enabletrace>false</enabletrace></misc>"
        + "<log><logtowin>false</logtowin><logtofile>false</logtofile><logpath></logpath><logfile></logfile>"
        + "<logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp></log><serial><serport></serport>"
        + "<speed>19200</speed><parity>Even</parity><data>8</data><stop>1</stop><rts>High</rts></serial>"
        + "<socket><sockport>1502</sockport><sockhost>localhost</sockhost></socket></commonsets><slavesettings>"
        + "<slavesets><slaveid>91</slaveid><addmaps><hbase>0</hbase><hsize>65536</hsize><ibase>0</ibase>"
        + "<isize>65536</isize><cbase>0</cbase><csize>1</csize><dbase>0</dbase><dsize>1</dsize><byteswap>true</byteswap>"
        + "</addmaps><bigvals><littleendian>false</littleendian><wordregs>false</wordregs><wordcount>false</wordcount>"
        + "</bigvals></slavesets></slavesettings><slaveregisters><slaveregs><slaveid>91</slaveid><regs>"
        + String.format(REG, 0, "$0 + 1") + String.format(REG, 1, "if $0 &gt; 3 then 100 else 7")
        + String.format(REG, 2, "") + "</regs></slaveregs></slaveregisters><envregisters><envreg><name>runtick</name>"
        + "<type>float64</type><radix>10</radix><val>0.0</val><expr>runtick + $91$0 * 0.5</expr></envreg></envregisters>"
        + "</configuration>";

    @Test
    void runEvaluatesStatementsEachIntervalAndStopsOnAStatementError() throws Exception
    {
        FrontEnd frame = launcher.Program.start();
        MainMenu menu = (MainMenu) frame.getJMenuBar();
        List<AbstractButton> run = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            menu.resetAll();   // as File → Simulation Examples does before it loads, so only these statements run
            assertEquals(0, menu.loadSettings(new ByteArrayInputStream(SETTINGS.getBytes(StandardCharsets.UTF_8))));
            run.add(EditSettingsTest.find(frame.getContentPane(), JToggleButton.class, b -> b.getAction() instanceof RunSimAction));
            run.get(0).doClick();   // the toolbar's Run Slave Simulation toggle
        });
        Thread.sleep(1000);
        Object[] seen = new Object[4];
        SwingUtilities.invokeAndWait(() -> {
            seen[0] = FrontEnd.getSlaveTable((short) 91).getValueAt(0, 2);
            seen[1] = FrontEnd.getSlaveTable((short) 91).getValueAt(1, 2);
            seen[2] = run.get(0).isSelected();
        });
        long count = Long.parseLong(String.valueOf(seen[0]));
        assertTrue(count > 3 && count < 15, "about one tick per 0.1 s: " + count);
        assertEquals("100", String.valueOf(seen[1]));
        assertEquals(true, seen[2]);
        assertTrue(EnvironmentList.findEnv("runtick").getValue() > 0, "the environment statement runs too");

        // the settings editor stays open to edits while the run goes on: Apply of the interface and the title
        EditSettingsTest.fe = frame;
        InterfacePanel ip = EditSettingsTest.open(InterfacePanel.class, 0);
        assertEquals("", EditSettingsTest.apply(ip, () -> ip.portField.setText("1503")));
        SimNamePanel sn = EditSettingsTest.open(SimNamePanel.class, 0);
        assertEquals("", EditSettingsTest.apply(sn, () -> sn.simNameField.setText("running")));
        assertTrue(run.get(0).isSelected());

        // a register statement naming a missing register: the next tick stops the run with its message
        Register reg = SlaveData.getSlaveRegister(2, (short) 91);
        SwingUtilities.invokeAndWait(() -> {
            try {
                assertTrue(ConfigValidator.applyStatement("$9 + 1", frame.statusBar, (short) 91, reg));
            } catch (TypeException e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            seen[2] = run.get(0).isSelected();
            seen[3] = ((JLabel) frame.statusBar.getComponent(0)).getText();
        });
        assertEquals(false, seen[2]);
        assertFalse(AppContext.getRunState().isSlavesBusy());
        assertTrue(String.valueOf(seen[3]).matches("(?s).*Slave \\[91\\]: In statement for register \\[2\\]:.*\\[\\$91\\$9\\].*"),
                String.valueOf(seen[3]));
        double stopped = SlaveData.getSlaveRegister(0, (short) 91).getValue();
        Thread.sleep(300);
        assertEquals(stopped, SlaveData.getSlaveRegister(0, (short) 91).getValue());
    }
}
