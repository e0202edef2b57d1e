package uk.co.norrotec.modbus;

import java.util.LinkedList;
import java.util.List;
import uk.co.norrotec.util.ByteCodec;

/**
 * Holds the values of a set of registers.
 * Subclasses supply the register addresses, sizes and values.
 * This class packs values into message data and unpacks them from it,
 * using the word order, and checks the registers against a register map.
 */
public abstract class Registers {
    WordOrder wordOrder;
    private RegisterMap map;
    private TraceLog trace;

    public Registers(WordOrder wordOrder, RegisterMap map) {
        if (wordOrder == null)
            wordOrder = new WordOrder();
        if (map == null)
            map = new RegisterMap();
        this.wordOrder = wordOrder;
        this.map = map;
        trace = null;
    }

    public final void setTrace(TraceLog trace) {
        this.trace = trace;
    }

    /**
     * Tells whether the value at a given address is floating point.
     * By default, no value is floating point.
     * @param address The register address.
     * @return True if the value is floating point.
     * @throws ModbusException If the value cannot be accessed.
     */
    public boolean isFloat(int address) throws ModbusException {
        return false;
    }

    /**
     * Sets a value from a long.
     * By default, setLongValue calls setValue.
     * @param address The register address.
     * @param value The value.
     * @throws ModbusException If the value cannot be accessed.
     */
    public void setLongValue (int address, long value) throws ModbusException {
        setValue (address, value);
    }

    /**
     * Sets a value from a double.
     * @param address The register address.
     * @param value The value.
     * @throws ModbusException If the value cannot be accessed.
     */
    public void setValue (int address, double value) throws ModbusException {
        throw new IllegalStateException("Method setValue not implemented");
    }

    /**
     * Gets a value as a long.
     * By default, it calls getDoubleValue and converts the result to a long.
     * @param address The register address.
     * @return The value.
     * @throws ModbusException If the value cannot be accessed.
     */
    public long getLongValue (int address) throws ModbusException {
        return (long)getDoubleValue (address);
    }

    /**
     * Gets a value as a double.
     * @param address The register address.
     * @return The value.
     * @throws ModbusException If the value cannot be accessed.
     */
    public double getDoubleValue (int address) throws ModbusException {
        throw new IllegalStateException("Method getDoubleValue not implemented");
    }

    /**
     * Gets the size of the value at a given address.
     * @param address The register address.
     * @return The size in bytes, or 0 for a single bit.
     * @throws ModbusException If the value cannot be accessed.
     */
    public abstract int getSize(int address) throws ModbusException;

    /**
     * Gets the addresses of all the registers.
     * The overlap checks expect them in ascending order.
     * @return Array of addresses.
     */
    public int[] getAddresses () {
        throw new IllegalStateException("Method getAddresses not implemented");
    }

    /**
     * Returns the size of each register.
     * The returned array maps to the array returned by {@link #getAddresses}.
     * Sizes are in bytes, 0 for a single bit.
     * @return Array of sizes
     */
    public int[] getValueSizes () {
        throw new IllegalStateException("Method getValueSizes not implemented");
    }

    /**
     * Tells whether a given address is accessible.
     * By default, all registers are accessible.
     * @param address The register address.
     * @return If true, the address is accessible.
     * @throws ModbusException If the value cannot be accessed.
     */
    public boolean isAccessible (int address) throws ModbusException {
        return true;
    }

    final int offsetOf (int address, int size) {
        return address + wordOrder.countUnits (size);
    }

    /**
     * Skips over registers.
     * @param firstRegister The starting address.
     * @param skip The number of registers to skip over.
     * @return The byte position after the skipped registers.
     */
    public final int skipRegisters(int firstRegister, int skip, ValueSink sink) throws ModbusException {
        RegisterCursor where = new RegisterCursor (this, firstRegister, sink);

        while (skip-- > 0)
            where.advance();
        return where.getPosition();
    }

    /**
     * Counts how many registers, starting at firstRegister, hold a given
     * number of bytes.
     * Reports M003 if the bytes end in the middle of a register.
     */
    public final int countRegisters(int firstRegister, int byteCount, ValueSink sink) throws ModbusException {
        RegisterCursor where = new RegisterCursor (this, firstRegister, sink);
        int count = 0;

        while (where.getWordCount() < byteCount) {
            where.advance();
            count++;
        }
        if (where.getWordCount() != byteCount) {
            int address = where.getAddress();
            ModbusErrors.throwIllegalAddress ("M003", "Transfer ends in middle of register " + address
                + " (message address " + sink.toPosition (new RegisterRef (address, 0)) + ")");
        }
        return count;
    }

    /**
     * Reads a value of the given size in bytes.
     * A size of 0 reads the single bit at the given shift.
     */
    final long readValue(int size, byte[] bytes, int start, int shift) {
        long result;

        if (size == 0) {
            // Bit values are not set in normal order
            if ((bytes[start] & (1 << shift)) != 0)
                return 1;
            return 0;
        }
        bytes = swapBytes (bytes, start, size);
        switch (size) {
            case 1:
                result = bytes[0] & 0xFF;
                break;
            case 2:
                result = ByteCodec.readUnsignedShort(bytes, 0);
                break;
            case 4:
                result = ByteCodec.readInt(bytes, 0);
                break;
            case 8:
                result = ByteCodec.readLong(bytes, 0);
                break;
            default:
                throw new IllegalStateException("Bad size: " + size);
        }
        return result;
    }

    private void traceDouble (int unitId, boolean send, int address, double value) {
        if (trace == null)
            return;

        String s = String.format ("        %s  %d  %d  %.8g",
            send ? "W" : "R", unitId, address, value);
        if (send)
            trace.logTrace (s);
        else
            trace.logDebug (s);
    }

    private void traceLong (int unitId, boolean send, int address, long value) {
        if (trace == null)
            return;

        String s = String.format ("        %s  %d  %d  %d",
            send ? "W" : "R", unitId, address, value);
        if (send)
            trace.logTrace (s);
        else
            trace.logDebug (s);
    }

    /**
     * Returns data from given registers.
     * Data is packed into a byte array.
     * Logical values are always 1 or 0.
     */
    final byte[] encode(int firstRegister, int count, ValueSink sink, boolean doTrace, int unitId, boolean send)
        throws ModbusException
    {
        int bytesUsed = skipRegisters (firstRegister, count, sink);
        byte[] result = new byte[bytesUsed];
        RegisterCursor where = new RegisterCursor (this, firstRegister, sink);
        long value;
        double fValue;
        int size;
        int address;

        for (int i = 0; i < count; i++) {
            size = where.currentSize();
            address = where.getAddress();
            if (isFloat (address)) {
                fValue = getDoubleValue (address);
                byte[] bytes = new byte[size];
                switch (size) {
                    case 4:
                        ByteCodec.writeFloat((float)fValue, bytes, 0);
                        break;
                    case 8:
                        ByteCodec.writeDouble (fValue, bytes, 0);
                        break;
                    default:
                        throw new IllegalStateException("Bad size: " + size);
                }
                storeBytes (bytes, result, where.byteIndex);
                if (doTrace)
                    traceDouble (unitId, send, address, fValue);
            }
            else {
                value = getLongValue (address);
                if (size == 0) {
                    // Logical values are packed as bits
                    if (value != 0)
                        result[where.byteIndex] |= (1 << where.bitIndex);
                }
                else {
                    byte[] bytes = new byte[size];
                    switch (size) {
                        case 1:
                            bytes[0] = (byte)value;
                            break;
                        case 2:
                            ByteCodec.writeShort((short)value, bytes, 0);
                            break;
                        case 4:
                            ByteCodec.writeInt((int)value, bytes, 0);
                            break;
                        case 8:
                            ByteCodec.writeLong(value, bytes, 0);
                            break;
                        default:
                            throw new IllegalStateException("Bad size: " + size);
                    }
                    storeBytes (bytes, result, where.byteIndex);
                }
                if (doTrace)
                    traceLong (unitId, send, address, value);
            }
            where.advance();
        }
        return result;
    }

    /**
     * Sets registers to data from a byte array.
     * Logical values are read from single bits.
     */
    final void decode(byte[] bytes, int firstRegister, int count, ValueSink sink, boolean doTrace, int unitId, boolean send)
        throws ModbusException
    {
        RegisterCursor where = new RegisterCursor (this, firstRegister, sink);
        long value;
        double fValue;
        int size;
        int address;

        // Count the registers so we can check for unexpected data
        for (int i = 0; i < count; i++) {
            where.currentSize();
            where.advance();
        }
        if (where.getPosition() > bytes.length) {
            ModbusErrors.throwIllegalValue ("M004", "Not enough data in message: " + bytes.length + " bytes when expecting " + where.getPosition());
        }
        if (doTrace && where.getPosition() < bytes.length) {
            ModbusPdu.logLine (trace, "M005", "Excess data in message: " + bytes.length + " bytes when expecting " + where.getPosition());
        }

        // Set the registers
        where = new RegisterCursor (this, firstRegister, sink);
        for (int i = 0; i < count; i++) {
            size = where.currentSize();
            address = where.getAddress();
            if (isFloat (address)) {
                byte[] buffer = swapBytes (bytes, where.byteIndex, size);
                switch (size) {
                    case 4:
                        fValue = ByteCodec.readFloat(buffer, 0);
                        break;
                    case 8:
                        fValue = ByteCodec.readDouble(buffer, 0);
                        break;
                    default:
                        throw new IllegalStateException("Bad size: " + size);
                }
                setValue (address, fValue);
                traceDouble (unitId, send, address, fValue);
            }
            else {
                value = readValue (size, bytes, where.byteIndex, where.bitIndex);
                setLongValue (address, value);
                traceLong (unitId, send, address, value);
            }
            where.advance();
        }
    }

    /**
     * Returns a new byte array with the bytes of one value in the
     * appropriate order for the word order.
     */
    private byte[] swapBytes(byte[] bytes, int start, int bytesUsed) {
        byte[] result = new byte[bytesUsed];

        switch (bytesUsed) {
            case 1:
                result[0] = bytes[start];
                break;
            case 2:
                result[0] = bytes[start];
                result[1] = bytes[start+1];
                break;
            case 4:
                if (wordOrder.getLowFirst()) {
                    result[0] = bytes[start+2];
                    result[1] = bytes[start+3];
                    result[2] = bytes[start];
                    result[3] = bytes[start+1];
                }
                else {
                    result[0] = bytes[start];
                    result[1] = bytes[start+1];
                    result[2] = bytes[start+2];
                    result[3] = bytes[start+3];
                }
                break;
            case 8:
                if (wordOrder.getLowFirst()) {
                    result[0] = bytes[start+6];
                    result[1] = bytes[start+7];
                    result[2] = bytes[start+4];
                    result[3] = bytes[start+5];
                    result[4] = bytes[start+2];
                    result[5] = bytes[start+3];
                    result[6] = bytes[start];
                    result[7] = bytes[start+1];
                }
                else {
                    result[0] = bytes[start];
                    result[1] = bytes[start+1];
                    result[2] = bytes[start+2];
                    result[3] = bytes[start+3];
                    result[4] = bytes[start+4];
                    result[5] = bytes[start+5];
                    result[6] = bytes[start+6];
                    result[7] = bytes[start+7];
                }
                break;
            default:
                throw new IllegalStateException("Bad size: " + bytesUsed);
        }
        return result;
    }

    /**
     * Store bytes into the correct part of the array.
     * This reverses swapBytes.
     */
    private void storeBytes(byte[] source, byte[] target, int start) {
        switch (source.length) {
            case 1:
                target[start] = source[0];
                break;
            case 2:
                target[start] = source[0];
                target[start+1] = source[1];
                break;
            case 4:
                if (wordOrder.getLowFirst()) {
                    target[start+2] = source[0];
                    target[start+3] = source[1];
                    target[start] = source[2];
                    target[start+1] = source[3];
                }
                else {
                    target[start] = source[0];
                    target[start+1] = source[1];
                    target[start+2] = source[2];
                    target[start+3] = source[3];
                }
                break;
            case 8:
                if (wordOrder.getLowFirst()) {
                    target[start+6] = source[0];
                    target[start+7] = source[1];
                    target[start+4] = source[2];
                    target[start+5] = source[3];
                    target[start+2] = source[4];
                    target[start+3] = source[5];
                    target[start] = source[6];
                    target[start+1] = source[7];
                }
                else {
                    target[start] = source[0];
                    target[start+1] = source[1];
                    target[start+2] = source[2];
                    target[start+3] = source[3];
                    target[start+4] = source[4];
                    target[start+5] = source[5];
                    target[start+6] = source[6];
                    target[start+7] = source[7];
                }
                break;
            default:
                throw new IllegalStateException("Bad size: " + source.length);
        }
    }

    /**
     * Clears the given registers.
     */
    final void clearRegisters(int firstRegister, int count, ValueSink sink) throws ModbusException {
        RegisterCursor where = new RegisterCursor (this, firstRegister, sink);

        while (count > 0) {
            where.checkWritable();
            where.advance();
            count--;
        }
    }

    /**
     * Returns the nth register address.
     */
    final int getRegisterAddress(int index) throws ModbusException {
        return map.getHoldingRegisters().locate (index).getAddress();
    }

    final int getInputRegisterAddress(int index) throws ModbusException {
        return map.getInputRegisters().locate (index).getAddress();
    }

    final RegisterRef getDiscreteInputInfo(int index) throws ModbusException {
        return map.getDiscreteInputs().locate (index);
    }

    final RegisterRef getCoilInfo(int index) throws ModbusException {
        return map.getCoils().locate (index);
    }

    final int getExceptionStatusAddress() {
        return map.getExceptionStatusAddress();
    }

    final int getDiagnosticAddress() {
        return map.getDiagnosticAddress();
    }

    private void fitMultiplier(ValueSink sink, int[] addresses, int multiplier) {
        try {
            sink.setMultiplier (multiplier);
            for (int addr : addresses) {
                if (sink.contains (addr)) {
                    int size = getSize (addr);
                    if (size == 0)
                        size = 1;
                    else
                        size = size << 3;
                    sink.setMultiplier (size);
                    break;
                }
            }
        }
        catch (ModbusException ex) {
            String message = ex.getMessage();
            if (message == null)
                message = ex.getClass().getSimpleName();
            Throwable cause = ex.getCause();
            if (cause != null && cause.getMessage() != null)
                message = message + ": " + cause.getMessage();
            throw new IllegalStateException ("Unexpected " + ex.getClass().getSimpleName() + ": " + message);
        }
    }

    private void checkMapping(RegisterMap map, int[] addresses, int multiplier) {
        fitMultiplier (map.getCoils(), addresses, multiplier);
        fitMultiplier (map.getDiscreteInputs(), addresses, multiplier);
        try {
            int exception = map.getExceptionStatusAddress();
            if (exception >= 0)
                map.setExceptionStatusSize (getSize (exception));
        }
        catch (ModbusException ex) {
            // Use default
            map.setExceptionStatusSize (1);
        }
        try {
            int diagnostic = map.getDiagnosticAddress();
            if (diagnostic >= 0)
                map.setDiagnosticSize (getSize (diagnostic));
        }
        catch (ModbusException ex) {
            map.setDiagnosticSize (2);
        }
    }

    private static int coilBytes (RegisterMap map) {
        return map.getCoils().getMultiplier() / 8;
    }

    public final int coilByteSize() {
        return coilBytes (map);
    }

    private static int discreteInputBytes (RegisterMap map) {
        return map.getDiscreteInputs().getMultiplier() / 8;
    }

    public final int discreteInputByteSize() {
        return discreteInputBytes (map);
    }

    final boolean swapsCoilWords() {
        return (map.isWordSwap() && coilBytes(map) > 1);
    }

    final boolean swapsDiscreteInputWords() {
        return (map.isWordSwap() && discreteInputBytes(map) > 1);
    }

    final boolean swapsWords() {
        return map.isWordSwap();
    }

    final boolean swapsCoilBytes() {
        return (map.isByteSwap() && coilBytes(map) > 1);
    }

    final boolean swapsDiscreteInputBytes() {
        return (map.isByteSwap() && discreteInputBytes(map) > 1);
    }

    final boolean swapsBytes() {
        return map.isByteSwap();
    }

    public final WordOrder getWordOrder() {
        return wordOrder;
    }

    public final RegisterMap getRegisterMap() {
        return map;
    }

    private void checkAddressRanges(RegisterMap map, int[] addresses, int[] sizes) throws ModbusError {
        List<AddressRange> ranges = new LinkedList<>();
        int begin = -1, last = -1;

        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            if (map.isExceptionStatus (address))
                continue;
            if (map.isDiagnostic (address))
                continue;
            if (map.rangeFor (address) != null)
                continue;
            if (begin < 0) {
                begin = i;
                last = i;
                continue;
            }
            // begin and last are set
            if (offsetOf (addresses[last], sizes[last]) >= address) {
                // Not a gap: extend the current range
                last = i;
                continue;
            }
            // Gap found: record the range so far
            ranges.add (new AddressRange (addresses[begin], addresses[last]));
            begin = i;
            last = i;
        }
        if (begin >= 0) {
            // We have found one or more consecutive addresses
            ranges.add (new AddressRange (addresses[begin], addresses[last]));
        }
        if (ranges.size() != 0) {
            String list = "";
            int count = 0;
            for (AddressRange range : ranges) {
                if (count != 0)
                    list += ", ";
                count += (range.end - range.start + 1);
                if (list.length() > 20) {
                    list += "...";
                    break;
                }
                list += range.start;
                if (range.end != range.start)
                    list += "-" + range.end;
            }
            if (count > 1)
                throw new ModbusError("M011", "Addresses " + list + " are not in any address range");
            else
                throw new ModbusError("M010", "Address " + list + " is not in any address range");
        }
    }

    private void checkRegisterOverlap(WordOrder order, int[] addresses, int[] sizes) throws ModbusError {
        for (int i = 0; i < addresses.length - 1; i++) {
            int address = addresses[i];
            int size = sizes[i];
            int nextAddress = addresses[i+1];
            if (address + order.countUnits(size) > nextAddress)
                throw new ModbusError ("Registers " + address + " and " + nextAddress + " overlap");
        }
    }

    private void checkCoilSizes(RegisterMap map, int[] addresses, int[] sizes) throws ModbusError {
        // This method assumes that all coils must be the same size
        int expect = coilBytes (map);

        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            int size = sizes[i];
            if (map.isCoilAddress (address)) {
                if (size != expect)
                    throw new ModbusError("M006", "Inconsistent sizes for coils");
            }
        }
    }

    private void checkDiscreteSizes(RegisterMap map, int[] addresses, int[] sizes) throws ModbusError {
        // This method assumes that all discrete inputs must be the same size
        int expect = discreteInputBytes (map);

        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            int size = sizes[i];
            if (map.isDiscreteAddress (address)) {
                if (size != expect)
                    throw new ModbusError("M007", "Inconsistent sizes for discrete inputs");
            }
        }
    }

    private static void checkExceptionSizes(RegisterMap map, int[] addresses, int[] sizes) throws ModbusError {
        // This method assumes that there is only one exception register
        if (map.getExceptionStatusAddress() < 0)
            return;
        int expect = map.getExceptionStatusSize();

        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            int size = sizes[i];
            if (map.isExceptionStatus (address)) {
                if (size != expect)
                    throw new ModbusError("Inconsistent sizes for exception status register");
            }
        }
    }

    private static void checkDiagnosticSizes(RegisterMap map, int[] addresses, int[] sizes) throws ModbusError {
        // This method assumes that there is only one diagnostic register
        if (map.getDiagnosticAddress() < 0)
            return;
        int expect = map.getDiagnosticSize();

        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            int size = sizes[i];
            if (map.isDiagnostic (address)) {
                if (size != expect)
                    throw new ModbusError("Inconsistent sizes for diagnostic register");
            }
        }
    }

    /**
     * Checks whether a change in word order is allowed.
     * @param order The proposed change
     * @throws ModbusError If the change overlaps multi-byte registers.
     */
    public final void configureWordOrder(WordOrder order) throws ModbusError {
        int[] addresses = getAddresses();
        int[] sizes = getValueSizes();
        checkMapping(map, addresses, 1);
        checkRegisterOverlap (order, addresses, sizes);
    }

    /**
     * Sets the word order without checking it.
     * @param order The new word order
     */
    public final void setWordOrder(WordOrder order) {
        this.wordOrder = order;
    }

    /**
     * Checks whether a register map can be applied.
     * Registers are defined by the {@link #getAddresses} method.
     * The map must have ranges consistent with the registers.
     * If anything is wrong, this method throws {@link ModbusError}.
     * @param newMap The application's register map.
     * @throws ModbusError If the register map is not valid.
     */
    public final void applyRegisterMap(RegisterMap newMap) throws ModbusError {
        int[] addresses = getAddresses();
        int[] sizes = getValueSizes();
        newMap.checkRanges();
        checkMapping(newMap, addresses, 1);
        checkCoilSizes (newMap, addresses, sizes);
        checkDiscreteSizes (newMap, addresses, sizes);
        checkExceptionSizes (newMap, addresses, sizes);
        checkDiagnosticSizes (newMap, addresses, sizes);
        checkAddressRanges (newMap, addresses, sizes);
    }

    /**
     * Sets the register map without checking it.
     * @param map The application's register map.
     */
    public final void setRegisterMap(RegisterMap map) {
        this.map = map;
    }

    /**
     * Validates that the configured registers are valid.
     * If anything is wrong, this method throws {@link ModbusError}
     * @throws ModbusError If the registers are not valid.
     */
    public final void validateConfiguration() throws ModbusError {
        int[] addresses = getAddresses();
        int[] sizes = getValueSizes();
        map.checkRanges();
        checkMapping(map, addresses, 1);
        checkCoilSizes (map, addresses, sizes);
        checkDiscreteSizes (map, addresses, sizes);
        checkExceptionSizes (map, addresses, sizes);
        checkDiagnosticSizes (map, addresses, sizes);
        checkAddressRanges (map, addresses, sizes);
        checkRegisterOverlap (wordOrder, addresses, sizes);
    }

    /**
     * Checks whether a single register can be added.
     * @param address The address.
     * @param size The size of the value in bytes, 0 for a bit.
     * @throws ModbusError If the values are invalid or would overlap.
     */
    public final void checkSingleWrite(int address, int size) throws ModbusError {
        int[] addresses = getAddresses();
        int[] sizes = getValueSizes();
        checkMapping(map, addresses, size == 0 ? 1 : size << 3);

        for (int i = 0; i < addresses.length; i++) {
            int nextAddress = addresses[i];
            if (address <= nextAddress && offsetOf (address, size) > nextAddress)
                throw new ModbusError ("Registers " + address + " and " + nextAddress + " overlap");
            if (nextAddress < address && offsetOf (nextAddress, sizes[i]) > address)
                throw new ModbusError ("Registers " + nextAddress + " and " + address + " overlap");
        }

        if (map.isCoilAddress (address)) {
            for (int i = 0; i < addresses.length; i++) {
                int nextAddress = addresses[i];
                if (map.isCoilAddress (nextAddress)) {
                    if (sizes[i] != size)
                        throw new ModbusError ("M008", "Inconsistent size for coil");
                    break;
                }
            }
        }

        if (map.isDiscreteAddress (address)) {
            for (int i = 0; i < addresses.length; i++) {
                int nextAddress = addresses[i];
                if (map.isDiscreteAddress (nextAddress)) {
                    if (sizes[i] != size)
                        throw new ModbusError ("M009", "Inconsistent size for discrete input register");
                    break;
                }
            }
        }
    }

    /**
     * Checks whether several registers can be added.
     * @param startAddress The first address.
     * @param size The size of each value in bytes, 0 for a bit.
     * @param count The number of values.
     * @throws ModbusError If the values are invalid or would overlap.
     */
    public final void checkMultipleWrite(int startAddress, int size, int count) throws ModbusError {
        int step = wordOrder.countUnits (size);
        int last = startAddress + count * step - 1;
        if (last < startAddress)
            throw new ModbusError ("Address must be in range 0 to " + Integer.MAX_VALUE);
        int[] addresses = getAddresses();
        int[] sizes = getValueSizes();
        checkMapping (map, addresses, size == 0 ? 1 : size << 3);

        // Check for our own addresses overlapping others
        for (int i = 0; i < addresses.length; i++) {
            int nextAddress = addresses[i];
            if (nextAddress >= startAddress && nextAddress <= last) {
                if ((nextAddress - startAddress) % step == 0)
                    throw new ModbusError ("Address " + nextAddress + " is already used");
                else {
                    int prevAddress = nextAddress - ((nextAddress - startAddress) % step);
                    throw new ModbusError ("Registers " + prevAddress + " and " + nextAddress + " overlap");
                }
            }
        }

        // Check we are within a range
        for (int address = startAddress; address <= last && address >= 0; address += step) {
            if (map.rangeFor (address) == null)
                throw new ModbusError ("M010", "Address " + address + " is not in any address range");
        }

        // Check for other addresses overlapping us
        for (int i = 0; i < addresses.length; i++) {
            int nextAddress = addresses[i];
            if (nextAddress < startAddress && offsetOf (nextAddress, sizes[i]) > startAddress)
                throw new ModbusError ("M012", "Registers " + nextAddress + " and " + startAddress + " overlap");
        }

        coils:
        for (int address = startAddress; address <= last && address >= 0; address += step) {
            if (map.isCoilAddress (address)) {
                for (int i = 0; i < addresses.length; i++) {
                    int nextAddress = addresses[i];
                    if (map.isCoilAddress (nextAddress)) {
                        if (sizes[i] != size)
                            throw new ModbusError ("M008", "Inconsistent size for coil");
                        break coils;
                    }
                }
            }
        }

        discrete:
        for (int address = startAddress; address <= last && address >= 0; address += step) {
            if (map.isDiscreteAddress (address)) {
                for (int i = 0; i < addresses.length; i++) {
                    int nextAddress = addresses[i];
                    if (map.isDiscreteAddress (nextAddress)) {
                        if (sizes[i] != size)
                            throw new ModbusError ("M009", "Inconsistent size for discrete input");
                        break discrete;
                    }
                }
            }
        }
    }
}
