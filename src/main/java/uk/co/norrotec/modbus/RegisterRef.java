/*
 * A register address and a bit position inside that register, as ValueSink.locate maps a message
 * position. The bit is 0 for sinks of whole registers.
 */
package uk.co.norrotec.modbus;

final class RegisterRef
{
    private final int address;
    private final int bit;

    RegisterRef(int address, int bit)
    {
        this.address = address;
        this.bit = bit;
    }

    int getAddress()
    {
        return address;
    }

    int getBit()
    {
        return bit;
    }
}
