/*
 * Static helpers for byte arrays: hex dumps for the trace, big-endian reads and writes of
 * numbers, byte and word reordering, and bit masks over whole arrays.
 */
package uk.co.norrotec.util;

public final class ByteCodec
{
    private ByteCodec()
    {
    }

    /**
     * Hex of len bytes from off, separated by spaces, e.g. "0A 1B".
     */
    public static String toHex(byte[] b, int off, int len)
    {
        StringBuilder buffer = new StringBuilder();
        for (int i = off; i < off + len; i++)
        {
            if (i != off)
            {
                buffer.append(' ');
            }
            buffer.append(String.format("%02X", b[i] & 0xFF));
        }
        return buffer.toString();
    }

    public static int readUnsignedShort(byte[] b, int off)
    {
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    public static int readInt(byte[] b, int off)
    {
        return readUnsignedShort(b, off) << 16 | readUnsignedShort(b, off + 2);
    }

    public static long readLong(byte[] b, int off)
    {
        return (long)readInt(b, off) << 32 | (readInt(b, off + 4) & 0xFFFFFFFFL);
    }

    public static float readFloat(byte[] b, int off)
    {
        return Float.intBitsToFloat(readInt(b, off));
    }

    public static double readDouble(byte[] b, int off)
    {
        return Double.longBitsToDouble(readLong(b, off));
    }

    public static void writeShort(short value, byte[] b, int off)
    {
        b[off] = (byte)(value >> 8);
        b[off + 1] = (byte)value;
    }

    public static void writeInt(int value, byte[] b, int off)
    {
        writeShort((short)(value >> 16), b, off);
        writeShort((short)value, b, off + 2);
    }

    public static void writeLong(long value, byte[] b, int off)
    {
        writeInt((int)(value >> 32), b, off);
        writeInt((int)value, b, off + 4);
    }

    public static void writeFloat(float value, byte[] b, int off)
    {
        writeInt(Float.floatToIntBits(value), b, off);
    }

    public static void writeDouble(double value, byte[] b, int off)
    {
        writeLong(Double.doubleToLongBits(value), b, off);
    }

    /**
     * Swaps the two bytes of each 16-bit word.
     */
    public static void reverseBytes(byte[] b)
    {
        for (int i = 0; i + 1 < b.length; i += 2)
        {
            byte t = b[i];
            b[i] = b[i + 1];
            b[i + 1] = t;
        }
    }

    /**
     * Reverses the order of the 16-bit words.
     */
    public static void reverseWords(byte[] b)
    {
        for (int i = 0, j = (b.length & ~1) - 2; i < j; i += 2, j -= 2)
        {
            byte t0 = b[i];
            byte t1 = b[i + 1];
            b[i] = b[j];
            b[i + 1] = b[j + 1];
            b[j] = t0;
            b[j + 1] = t1;
        }
    }

    /**
     * b = b AND mask.
     */
    public static void applyMask(byte[] b, byte[] mask)
    {
        for (int i = 0; i < b.length && i < mask.length; i++)
        {
            b[i] &= mask[i];
        }
    }

    /**
     * b = b OR mask.
     */
    public static void setBits(byte[] b, byte[] mask)
    {
        for (int i = 0; i < b.length && i < mask.length; i++)
        {
            b[i] |= mask[i];
        }
    }

    /**
     * b = b AND NOT mask.
     */
    public static void clearBits(byte[] b, byte[] mask)
    {
        for (int i = 0; i < b.length && i < mask.length; i++)
        {
            b[i] &= ~mask[i];
        }
    }
}
