package uk.co.norrotec.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/**
 * Bytes both ways through SerialConnection and the native library the build makes
 * (target/xresource/lib/jserial), over a pseudo-terminal pair made by socat.
 */
class SerialConnectionTest
{
    @Test
    void writesAndReadsOverPtyPair() throws Exception
    {
        System.load(new File("target/xresource/lib/jserial/" + System.mapLibraryName("jserial64"))
            .getAbsolutePath());
        assertTrue(SerialConnection.isAvailable());
        Path dir = Files.createTempDirectory("pty");
        Path end0 = dir.resolve("ttyV0");
        Path end1 = dir.resolve("ttyV1");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + end0,
            "pty,raw,echo=0,link=" + end1).inheritIO().start();
        try
        {
            for (int i = 0; i < 50 && !(Files.exists(end0) && Files.exists(end1)); i++)
            {
                Thread.sleep(100);
            }
            SerialConnection port = new SerialConnection(end0.toString());
            SerialConnection master = new SerialConnection(end1.toString());
            port.reopen();
            master.reopen();
            port.configure(19200, 8, 1, "none");
            port.setRtsMode("high");

            master.write2(new byte[] {1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A}, 0, 8);
            byte[] buffer = new byte[16];
            int count = 0;
            while (count < 8)
            {
                count += port.read2(buffer, count, buffer.length - count, 1000);
            }
            assertArrayEquals(new byte[] {1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A},
                Arrays.copyOf(buffer, count));

            port.write2(new byte[] {1, 3, 2, 0x12, 0x34}, 2, 3);
            Thread.sleep(200);
            assertArrayEquals(new byte[] {2, 0x12, 0x34}, master.readAvailable());

            // nothing more on the line: the read times out
            assertThrows(ReadTimeoutException.class, () -> port.read2(buffer, 0, 1, 200));
            assertEquals(null, port.readAvailable());
            port.closePort();
            master.closePort();
            assertThrows(ConnectionException.class,
                () -> new SerialConnection(dir.resolve("none").toString()).reopen());
        }
        finally
        {
            socat.destroy();
        }
    }
}
