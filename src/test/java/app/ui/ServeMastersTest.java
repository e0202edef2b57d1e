package app.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Settings → Serve Masters on the running program, interface Socket: a master on 127.0.0.1 reads
 * and writes two slaves by unit id with TCP or RTU packets, an unknown unit gets exception 0x0A, and
 * switching off closes the port so that switching on again listens anew.
 */
class ServeMastersTest
{
    static final String SLAVE = "<slavesets><slaveid>%d</slaveid><slavename>S%<d</slavename><addmaps><hbase>0</hbase>"
        + "<hsize>65536</hsize><ibase>0</ibase><isize>65536</isize><cbase>0</cbase><csize>1</csize><dbase>0</dbase>"
        + "<dsize>1</dsize><byteswap>true</byteswap></addmaps><bigvals><littleendian>false</littleendian>"
        + "<wordregs>false</wordregs><wordcount>false</wordcount></bigvals></slavesets>";
    static final String REGS = "<slaveregs><slaveid>%d</slaveid><regs><reg><addr>100</addr><name>r</name><type>uint16</type>"
        + "<radix>10</radix><val>%d</val><writeable>true</writeable><expr></expr></reg></regs></slaveregs>";
    static final String SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE configuration SYSTEM \"braritra.dtd\">\n<configuration><commonsets><misc><simname>serve</simname>"
        + "<interfacetype>Socket</interfacetype><packettype>%s</packettype><runinterval>1.0</runinterval>"
        + "<enabletrace>false</enabletrace></misc><log><logtowin>false</logtowin><logtofile>false</logtofile>"
        + "<logpath></logpath><logfile></logfile><logsize>1</logsize><lograw>false</lograw><loginterp>1</loginterp></log>"
        + "<serial><serport></serport><speed>19200</speed><parity>Even</parity><data>8</data><stop>1</stop><rts>High</rts>"
        + "</serial><socket><sockport>%d</sockport><sockhost>127.0.0.1</sockhost></socket></commonsets>"
        + "<slavesettings>" + String.format(SLAVE, 61) + String.format(SLAVE, 62) + "</slavesettings>"
        + "<slaveregisters>" + String.format(REGS, 61, 611) + String.format(REGS, 62, 622) + "</slaveregisters>"
        + "</configuration>\n";

    @ParameterizedTest
    @ValueSource(strings = {"TCP", "RTU"})
    void mastersReadAndWriteSlavesByUnitIdUntilSwitchedOff(String packet) throws Exception
    {
        FrontEnd frame = launcher.Program.start();
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        byte[] xml = String.format(SETTINGS, packet, port).getBytes(StandardCharsets.UTF_8);
        int[] loaded = new int[1];
        JMenuItem[] serve = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            loaded[0] = AppContext.getMainWindow().loadSettings(new ByteArrayInputStream(xml));
            // the load keeps only TCP when the serial library isn't loaded (java -jar loads it, this JVM doesn't)
            AppContext.getProperties().setPacketType(packet);
            JMenu settings = frame.getJMenuBar().getMenu(1);
            for (int i = 0; i < settings.getItemCount(); i++)
                if (settings.getItem(i) != null && "servemasters".equals(settings.getItem(i).getName()))
                    serve[0] = settings.getItem(i);
        });
        assertEquals(0, loaded[0]);

        SwingUtilities.invokeAndWait(serve[0]::doClick);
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
            SwingUtilities.invokeAndWait(serve[0]::doClick);
            for (int i = 0; i < 100 && AppContext.getProgressBarModel().isMastersBusy(); i++)
                Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
            assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
            if (round == 0) {
                SwingUtilities.invokeAndWait(serve[0]::doClick);
                try (Socket master = connect(port)) {
                    assertArrayEquals(bytes(3, 2, 0x04, 0xD2), call(master, packet, 61, 3, 0, 100, 0, 1));
                }
            }
        }
    }

    private static Socket connect(int port) throws Exception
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

    /** Sends one request PDU to a unit and returns the reply's PDU, checking the frame around it. */
    private static byte[] call(Socket master, String packet, int unit, int... pdu) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (packet.equals("TCP"))
            out.writeBytes(bytes(0, 7, 0, 0, 0, pdu.length + 1));
        out.write(unit);
        out.writeBytes(bytes(pdu));
        if (packet.equals("RTU"))
            out.writeBytes(crc(out.toByteArray()));
        master.getOutputStream().write(out.toByteArray());

        DataInputStream in = new DataInputStream(master.getInputStream());
        if (packet.equals("TCP")) {
            byte[] head = in.readNBytes(7);
            assertArrayEquals(bytes(0, 7, 0, 0), Arrays.copyOf(head, 4));
            assertEquals(unit, head[6]);
            return in.readNBytes(((head[4] & 255) << 8 | head[5] & 255) - 1);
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

    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }
}
