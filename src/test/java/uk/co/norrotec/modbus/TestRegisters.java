package uk.co.norrotec.modbus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Minimal register store for the tests: a size and a value per address; 32-bit values take two
 * addresses and counts are in words.
 */
class TestRegisters extends Registers
{
    private final Map<Integer, Integer> sizes = new HashMap<>();
    private final Map<Integer, Double> values = new HashMap<>();
    private final Set<Integer> floats = new HashSet<>();

    TestRegisters()
    {
        super(new WordOrder(false, true, true), new RegisterMap());
    }

    TestRegisters put(int address, int size, boolean isFloat, double value)
    {
        sizes.put(address, size);
        values.put(address, value);
        if (isFloat)
        {
            floats.add(address);
        }
        return this;
    }

    @Override
    public int getSize(int address) throws ModbusException
    {
        Integer size = sizes.get(address);
        if (size == null)
        {
            throw new ModbusException(2);
        }
        return size;
    }

    @Override
    public boolean isFloat(int address)
    {
        return floats.contains(address);
    }

    @Override
    public double getDoubleValue(int address)
    {
        return values.get(address);
    }

    @Override
    public void setValue(int address, double value)
    {
        values.put(address, value);
    }
}
