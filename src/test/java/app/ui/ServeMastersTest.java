package app.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Settings → Serve Masters on the running program. Interface Socket: a master on 127.0.0.1 reads
 * and writes two slaves by unit id with TCP, RTU or ASCII packets, a frame with a bad CRC or LRC gets
 * no reply, an unknown unit gets exception 0x0A, and switching off closes the port so that switching
 * on again listens anew. Interface Serial, on a socat pty pair: an RTU master is answered.
 */
public class ServeMastersTest
{
    static final String SLAVE = "<slavesets><slaveid>%d</slaveid><slavename>S%<d</slavename><addmaps><hbase>0</hbase>"
        + "<hsize>65536</hsize><ibase>0</ibase><isize>65536</isize><cbase>0</cbase><csize>1</csize><dbase>0</dbase>"
        + "<dsize>1</dsize><byteswap>true</byteswap></addmaps><bigvals><littleendian>false</littleendian>"
        + "<wordregs>false</wordregs><wordcount>false</wordcount></bigvals></slavesets>";
    static final String REGS = "<slaveregs><slaveid>%d</slaveid><regs><reg><addr>100</addr><name>r</name><type>uint16</type>"
        + "<radix>10</radix><val>%d</val><writeable>true</writeable><expr></expr></reg></regs></slaveregs>";
    public static final String SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE configuration SYSTEM \"braritra.dtd\">\n<configuration><commonsets><misc><simname>serve</simname>"
        + "<interfacetype>%s</interfacetype><packettype>%s</packettype><runinterval>1.0</runinterval>"
        + "<enabletrace>false</enabletrace></misc><log><logtowin>false</logtowin><logtofile>false</logtofile>"
        + "<logpath></logpath><logfile></logfile><logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp></log>"
        + "<serial><serport>%s</serport><speed>19200</speed><parity>None</parity><data>8</data><stop>1</stop><rts>%s</rts>"
        + "</serial><socket><sockport>%d</sockport><sockhost>127.0.0.1</sockhost></socket></commonsets>"
        + "<slavesettings>" + String.format(SLAVE, 61) + String.format(SLAVE, 62) + "</slavesettings>"
        + "<slaveregisters>" + String.format(REGS, 61, 611) + String.format(REGS, 62, 622) + "</slaveregisters><envregisters/>"
        + "</configuration>\n";

    /** Loads the settings into the running program and returns its Serve Masters item. */
    static JMenuItem load(String iface, String packet, String serialPort, String rts, int port) throws Exception
    {
        FrontEnd frame = launcher.Program.start();
        byte[] xml = String.format(SETTINGS, iface, packet, serialPort, rts, port).getBytes(StandardCharsets.UTF_8);
        JMenuItem[] serve = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, AppContext.getMainWindow().loadSettings(new ByteArrayInputStream(xml)));
            serve[0] = serveItem(frame);
        });
        return serve[0];
    }

    static JMenuItem serveItem(FrontEnd frame)
    {
        JMenu settings = frame.getJMenuBar().getMenu(1);
        for (int i = 0; i < settings.getItemCount(); i++)
            if (settings.getItem(i) != null && "servemasters".equals(settings.getItem(i).getName()))
                return settings.getItem(i);
        return null;
    }

    static int freePort() throws IOException
    {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** Switches Serve Masters off and waits until serving has stopped. */
    static void stop(JMenuItem serve) throws Exception
    {
        SwingUtilities.invokeAndWait(serve::doClick);
        for (int i = 0; i < 100 && AppContext.getRunState().isMastersBusy(); i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @ParameterizedTest
    @ValueSource(strings = {"TCP", "RTU", "ASCII"})
    void mastersReadAndWriteSlavesByUnitIdUntilSwitchedOff(String packet) throws Exception
    {
        int port = freePort();
        JMenuItem serve = load("Socket", packet, "", "High", port);

        SwingUtilities.invokeAndWait(serve::doClick);
        if (!packet.equals("TCP")) {
            // a changed register address no longer matches the CRC / LRC: no reply, the connection is dropped
            try (Socket master = connect(port)) {
                byte[] bad = frame(packet, 62, 3, 0, 100, 0, 1);
                bad[packet.equals("RTU") ? 3 : 8] += 1;
                master.getOutputStream().write(bad);
                assertEquals(-1, master.getInputStream().read());
            }
        }
        try (Socket master = connect(port)) {
            assertArrayEquals(bytes(3, 2, 0x02, 0x6E), call(master, packet, 62, 3, 0, 100, 0, 1));
            assertArrayEquals(bytes(6, 0, 100, 0x04, 0xD2), call(master, packet, 61, 6, 0, 100, 0x04, 0xD2));
            assertArrayEquals(bytes(0x83, 0x0A), call(master, packet, 9, 3, 0, 100, 0, 1));
        }
        Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            AppContext.getMasterModel().selectItem("61"); // as its tab is chosen
            shown[0] = FrontEnd.getSlaveTable((short) 61).getValueAt(0, 2);
        });
        assertEquals("1234", String.valueOf(shown[0]));

        // off closes the port; once stopped, on listens again
        for (int round = 0; round < 2; round++) {
            stop(serve);
            assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
            if (round == 0) {
                SwingUtilities.invokeAndWait(serve::doClick);
                try (Socket master = connect(port)) {
                    assertArrayEquals(bytes(3, 2, 0x04, 0xD2), call(master, packet, 61, 3, 0, 100, 0, 1));
                }
            }
        }
    }

    @Test
    void holdingAndInputRegistersKeepTheirOwnRanges() throws Exception
    {
        int port = freePort();
        byte[] xml = String.format(SETTINGS, "Socket", "TCP", "", "High", port).replace("<isize>65536", "<isize>50")
            .getBytes(StandardCharsets.UTF_8);
        FrontEnd frame = launcher.Program.start();
        SwingUtilities.invokeAndWait(() -> assertEquals(0, AppContext.getMainWindow().loadSettings(new ByteArrayInputStream(xml))));
        JMenuItem serve = serveItem(frame);
        SwingUtilities.invokeAndWait(serve::doClick);
        try (Socket master = connect(port)) {
            assertArrayEquals(bytes(3, 2, 0x02, 0x63), call(master, "TCP", 61, 3, 0, 100, 0, 1));
            assertArrayEquals(bytes(0x84, 2), call(master, "TCP", 61, 4, 0, 100, 0, 1));
        }
        stop(serve);
    }

    @Test
    void serialPortAnswersAnRtuMaster(@TempDir Path dir) throws Exception
    {
        Path port = dir.resolve("ttyS0");
        Path line = dir.resolve("ttyM0");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + line)
            .inheritIO().start();
        try {
            for (int i = 0; i < 50 && !(Files.exists(port) && Files.exists(line)); i++)
                Thread.sleep(100);

            // RS485 RTS can't be set on a pty: the start fails with its message and closes the port
            JMenuItem serve = load("Serial", "RTU", port.toString(), "RS485", 15020);
            SwingUtilities.invokeAndWait(serve::doClick);
            String[] shown = new String[1];
            SwingUtilities.invokeAndWait(() ->
                shown[0] = ((JLabel) FrontEnd.instance.getStatusBar().getComponent(0)).getText());
            assertTrue(shown[0].contains("Can't set serial RTS control"), shown[0]);
            assertFalse(serve.isSelected());
            assertEquals(0, openCount(port));

            serve = load("Serial", "RTU", port.toString(), "High", 15020);
            SwingUtilities.invokeAndWait(serve::doClick);
            // the serial form stays open to edits while serving; Apply passes them to the open port
            EditSettingsTest.fe = launcher.Program.start();
            InterfacePanel ip = EditSettingsTest.open(InterfacePanel.class, 0);
            assertEquals("", EditSettingsTest.apply(ip, () -> ip.speedCombo.setSelectedItem("9600")));
            try (FileOutputStream out = new FileOutputStream(line.toFile());
                 InputStream in = new FileInputStream(line.toFile())) {
                out.write(frame("RTU", 62, 3, 0, 100, 0, 1));
                byte[] reply = new byte[7];
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new DataInputStream(in).readFully(reply));
                assertArrayEquals(bytes(62, 3, 2, 0x02, 0x6E), Arrays.copyOf(reply, 5));
                assertArrayEquals(crc(Arrays.copyOf(reply, 5)), Arrays.copyOfRange(reply, 5, 7));
            }
            stop(serve);
        } finally {
            socat.destroy();
            socat.waitFor();   // the pty links go before the temporary folder is removed
        }
    }

    /** How many of this process's open files are the given port. */
    private static int openCount(Path port) throws IOException
    {
        int n = 0;
        for (File fd : new File("/proc/self/fd").listFiles())
            n += fd.getCanonicalPath().equals(port.toRealPath().toString()) ? 1 : 0;
        return n;
    }

    static Socket connect(int port) throws Exception
    {
        for (int i = 0;; i++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.setSoTimeout(5000);
                return s;
            } catch (ConnectException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /** A request to a unit framed as the packet type sends it. */
    private static byte[] frame(String packet, int unit, int... pdu)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(unit);
        out.writeBytes(bytes(pdu));
        byte[] adu = out.toByteArray();
        out.reset();
        if (packet.equals("TCP")) {
            out.writeBytes(bytes(0, 7, 0, 0, 0, adu.length));
            out.writeBytes(adu);
        } else if (packet.equals("RTU")) {
            out.writeBytes(adu);
            out.writeBytes(crc(adu));
        } else {
            out.writeBytes((":" + HexFormat.of().withUpperCase().formatHex(adu) + String.format("%02X", lrc(adu)) + "\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        }
        return out.toByteArray();
    }

    /** Sends one request PDU to a unit and returns the reply's PDU, checking the frame around it. */
    static byte[] call(Socket master, String packet, int unit, int... pdu) throws IOException
    {
        master.getOutputStream().write(frame(packet, unit, pdu));

        DataInputStream in = new DataInputStream(master.getInputStream());
        if (packet.equals("TCP")) {
            byte[] head = in.readNBytes(7);
            assertArrayEquals(bytes(0, 7, 0, 0), Arrays.copyOf(head, 4));
            assertEquals(unit, head[6]);
            return in.readNBytes(((head[4] & 255) << 8 | head[5] & 255) - 1);
        }
        if (packet.equals("ASCII")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read())
                text.write(b);
            String reply = text.toString(StandardCharsets.US_ASCII);
            assertTrue(reply.startsWith(":") && reply.endsWith("\r"), reply);
            byte[] adu = HexFormat.of().parseHex(reply.substring(1, reply.length() - 1));
            assertEquals(unit, adu[0]);
            assertEquals(lrc(Arrays.copyOf(adu, adu.length - 1)), adu[adu.length - 1] & 255);
            return Arrays.copyOfRange(adu, 1, adu.length - 1);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(in.read());
        int function = in.read();
        reply.write(function);
        int n = (function & 0x80) != 0 ? 1 : function == 3 ? in.read() : 4;
        if (function == 3)
            reply.write(n);
        reply.writeBytes(in.readNBytes(n));
        byte[] frame = reply.toByteArray();
        assertEquals(unit, frame[0]);
        assertArrayEquals(crc(frame), in.readNBytes(2));
        return Arrays.copyOfRange(frame, 1, frame.length);
    }

    private static byte[] crc(byte[] frame)
    {
        int crc = 0xFFFF;
        for (byte b : frame) {
            crc ^= b & 255;
            for (int i = 0; i < 8; i++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return bytes(crc & 255, crc >>> 8);
    }

    private static int lrc(byte[] adu)
    {
        int sum = 0;
        for (byte b : adu)
            sum += b;
        return -sum & 255;
    }

    static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }
}
