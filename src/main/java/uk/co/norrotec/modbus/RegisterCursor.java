/*
 * Moves through message data and a range of register addresses together. currentSize checks that the
 * current address is in range and has a register, and returns its size, where 0 means a single
 * bit. advance moves both the address and the byte/bit position by that size. getPosition and
 * getWordCount report how much data has been covered so far. Bits pack eight to a byte, and any
 * sized value starts on a byte boundary.
 */
package uk.co.norrotec.modbus;

final class RegisterCursor
{
    private Registers registers;

    private int address;
    private ValueSink addressRange;

    int byteIndex; // Byte offset in the message data
    int bitIndex; // Bit offset within the current byte

    /**
     * Counts advance calls. getWordCount returns it when the word order is not checked.
     */
    private int advances;

    RegisterCursor(Registers registers, int address, ValueSink addressRange)
    {
        this.registers = registers;
        this.address = address;
        this.addressRange = addressRange;
        assert addressRange.contains(address);
        byteIndex = 0;
        bitIndex = 0;
        advances = 0;
    }

    final int getAddress()
    {
        return address;
    }

    final int currentSize() throws ModbusException
    {
        int size;
        // The range is checked before the register lookup, so an address outside the range gives
        // M001 and not M013.
        if (!addressRange.contains(address))
        {
            ModbusErrors.throwIllegalAddress("M001",
                "Message address " + addressRange.toPosition(new RegisterRef(address, bitIndex))
                    + " is not in the " + addressRange.getName() + " range");
        }

        try
        {
            size = registers.getSize(address);
        }
        catch (ModbusException ex)
        {
            ModbusErrors.throwIllegalAddress("M013", "No " + addressRange.getName() + " at model address "
                + address + " (message address "
                + addressRange.toPosition(new RegisterRef(address, bitIndex)) + ")");
            // Ends this path for the compiler, so size is definitely assigned after the try.
            throw new AssertionError("Unreachable");
        }

        // A multi-byte value starts on a byte boundary
        if (size != 0 && bitIndex != 0)
        {
            bitIndex = 0;
            ++byteIndex;
        }
        return size;
    }

    final void checkWritable() throws ModbusException
    {
        currentSize(); // Throws if there is no register at the address
        if (!registers.isAccessible(address))
        {
            ModbusErrors.throwIllegalAddress("M002",
                "Register " + address + " (message address "
                    + addressRange.toPosition(new RegisterRef(address, bitIndex))
                    + ") is not writable");
        }
    }

    final int getPosition()
    {
        // A partly used byte counts as whole: byteIndex 1 with bitIndex 3 gives position 2.
        if (bitIndex == 0)
        {
            return byteIndex;
        }
        else
        {
            return byteIndex + 1;
        }
    }

    final int getWordCount()
    {
        // With wordCount set, the word count is the number of bytes rounded up to whole words. For
        // example, 3 bytes give 2 words.
        if (registers.wordOrder.getWordCount())
        {
            return (getPosition() + 1) / 2;
        }
        else
        {
            return advances;
        }
    }

    final void advance() throws ModbusException
    {
        int size = currentSize();

        if (size == 0)
        {
            ++bitIndex;
            if (bitIndex == 8)
            {
                bitIndex = 0;
                ++byteIndex;
            }
            ++address;
        }
        else
        {
            byteIndex += size;
            // registers.offsetOf works out the address after a sized value; the address does not
            // simply go up by one.
            address = registers.offsetOf(address, size);
        }

        ++advances;
    }
}
