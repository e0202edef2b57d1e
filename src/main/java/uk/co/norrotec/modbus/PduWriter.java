/*
 * Accumulates the bytes of a Modbus packet body in a growable array, appending single bytes,
 * big-endian 16-bit values and array ranges at the end. toByteArray copies out exactly the bytes
 * written so far. Every appender checks for space first and calls ensureCapacity, which keeps
 * length no greater than the array size.
 */
package uk.co.norrotec.modbus;

/**
 * Writer for Modbus packet contents.
 * 
 */
public final class PduWriter {

	private byte[] buffer;
	private int length;

	/**
	 * Create new writer with initially-empty buffer.
	 */
	public PduWriter() {
		buffer = new byte[500];
		length = 0;
	}

	/**
	 * Return the contents as a byte array.
	 * 
	 * @return the contents as a byte array.
	 */
	public byte[] toByteArray() {
		// Returns a copy trimmed to length, so later writes never change an array already handed
		// out.
		byte[] b = new byte[length];
		System.arraycopy(buffer, 0, b, 0, length);
		return b;
	}

	/**
	 * Append a byte value to the buffer.
	 * 
	 * @param value
	 *            Byte to append (low-order byte of <code>value</code>).
	 */
	public void writeByte(int value) {
		if (length + 1 > buffer.length) {
			ensureCapacity(1);
		}
		buffer[length++] = (byte) value;
	}

	/**
	 * Append a short value to the buffer. The value is sent high byte first.
	 * 
	 * @param value
	 *            Value to send (low-order 16 bits of <code>value</code>).
	 */
	public void writeShort(int value) {
		if (length + 2 > buffer.length) {
			ensureCapacity(2);
		}
		// The high byte comes first, so 0x1234 is stored as 0x12 then 0x34. Bits above the low 16
		// are dropped by the casts.
		buffer[length++] = (byte) (value >> 8);
		buffer[length++] = (byte) (value);
	}

	/**
	 * Append a subset of the elements of an array to the buffer.
	 * 
	 * @param b
	 *            Array from which the elements are taken.
	 * @param off
	 *            Starting offset in b.
	 * @param len
	 *            Number of elements to copy.
	 */
	public void writeRange(byte[] b, int off, int len) {
		if (length + len > buffer.length) {
			ensureCapacity(len);
		}
		System.arraycopy(b, off, buffer, length, len);
		length += len;
	}

	/**
	 * Append all the elements of an array to the buffer.
	 * 
	 * @param bytes
	 *            Array from which the elements are taken.
	 */
	public void writeBytes(byte[] bytes) {
		writeRange(bytes, 0, bytes.length);
	}

	private void ensureCapacity(int addCapacity) {
		// Grows by at least 100 bytes so small writes do not reallocate every time; at length 499
		// of 500, writeShort grows the array to 600. Callers only come here when length plus the
		// request exceeds the array, so adding at least the request always makes room.
		if (addCapacity < 100) {
			addCapacity = 100;
		}
		byte[] b = new byte[buffer.length + addCapacity];
		System.arraycopy(buffer, 0, b, 0, length);
		buffer = b;
	}
}
