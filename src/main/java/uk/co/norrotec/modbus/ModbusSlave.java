/*
 * Answers decoded Modbus requests from a Registers store and keeps the counters that diagnostics
 * reports. process is the single entry point: it counts the request, checks the unit ID, then
 * dispatches on the function code to a case that validates the length with skipBytes, maps the
 * Modbus address to a slot in Registers, and reads or writes through encode and decode. Coils and
 * discrete inputs may be packed into wider slots, so bit functions use shiftLeft, shiftRight and
 * fillBits to move the requested bits to and from their offset inside the slots. Every
 * ModbusException from a case passes through one catch that adjusts the event and error counters.
 * Listen-only mode, set and cleared through function 8, silences every other function.
 */
package uk.co.norrotec.modbus;

import java.io.UnsupportedEncodingException;
import uk.co.norrotec.util.ByteCodec;

/**
 * Modbus slave. Answers Modbus requests from the given registers and keeps
 * the diagnostic counters that are reported by function 8.
 */
public class ModbusSlave
{
  /**
   * Backing store for every read and write; all address mapping, sizing and encoding is delegated
   * to it.
   */
  private final Registers registers;
  /**
   * Zero makes checkSlaveId accept any unit ID.
   */
  private int slaveId;
  private final boolean readOnly; // whether this is a read-only slave
  /**
   * Upper bound in bytes on a response PDU: read cases reject a request whose data plus two header
   * bytes would exceed it, and function 17 trims the identity to fit.
   */
  private int maxPduSize = 65534; // maximum PDU size
  private boolean suppressed = false;
  private boolean unlocked = false;
  private boolean pending = false;

  private FrameCodec handler = null;
  /**
   * Payload of function 17, preceded in the reply by a length byte capped by maxPduSize.
   */
  private byte [] identityBytes;

  // these are the diagnostic counters
  private int requestCount = 0;
  private int idleCount = 0;
  /**
   * Counts exceptions caught in process outside listen-only mode; reported by diagnostic
   * sub-function 13.
   */
  private int errorCount = 0;
  /**
   * Requests that passed the unit-ID check on entry; reported by sub-function 14.
   */
  private int messageCount = 0;
  /**
   * Requests addressed to unit 0; reported by sub-function 15.
   */
  private int broadcastCount = 0;
  /**
   * Incremented for each request before dispatch and decremented again when a case throws or when
   * the request is function 11 itself; reported by function 11.
   */
  private int eventCount = 0;
  /**
   * Set by diagnostic sub-function 4 and cleared only by sub-function 1; while it is set, process
   * rejects every function except 8.
   */
  private boolean listenOnly = false;

  /**
   * Constructs a ModbusSlave.
   *
   * @param registers The registers representing this slave's memory.
   * @param slaveId   The ID of this ModbusSlave. This is used to check incoming
   *                  requests. Setting this to 0 causes no checking to be done.
   */
  private ModbusSlave(Registers registers, int slaveId, boolean readOnlyFlag)
  {
    this.registers = registers;
    this.slaveId = slaveId;
    readOnly = false;
    try {
      // The fixed string supplies the identity reported by function 17; the catch keeps the field
      // non-null, so an empty identity would be answered with a zero byte count.
      identityBytes = "Examplesoft".getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException ex) {
      identityBytes = new byte [0];
    }
  }

  public ModbusSlave (Registers registers, int slaveId)
  {
    this (registers, slaveId, false);
  }

  /**
   * Returns the set of registers managed by this object.
   *
   * @return the registers managed by this object.
   */
  public final Registers getRegisters()
  {
    return registers;
  }

  /**
   * Sets the slave ID. This is used when checking whether requests should be
   * be processed or rejected.
   *
   * @param slaveId The new slave ID, which may be zero to disable checking.
   */
  public final void setSlaveId (int slaveId)
  {
    this.slaveId = slaveId;
  }

  /**
   * Returns the slave ID. This is used when checking whether requests should be
   * be processed or rejected.
   *
   * @return the current slave ID.
   */
  public final int getSlaveId()
  {
    return slaveId;
  }

  /**
   * Checks whether the slave ID (station address) in the request is correct for
   * this slave. No check is done if 'slaveId' is zero.
   *
   * @param request The request frame to be checked.
   * @throws ModbusException if the request does not match the slave
   * configuration.
   */
  private void checkSlaveId (RequestFrame request) throws ModbusException
  {
    // Unit ID 0 passes only when the field is also zero, so the cases that call this again reject
    // broadcasts unless checking is disabled.
    int id = request.getUnitId();
    if ((id != slaveId) && (slaveId != 0))
      throw new ModbusException
        (10, "S001", "Wrong slave ID: " + id + " instead of " + slaveId);
  }

  /**
   * Checks the request length against the fixed and variable sizes of the
   * request data.
   *
   * @param request       The request frame being checked.
   * @param fixedSize     The fixed size of the request data.
   * @param variableSize  The variable size of the request data (after the
   *                      fixed size).
   * @return the variable size.
   * @throws ModbusException if the frame length does not match the expected
   * value.
   */
  private int skipBytes (RequestFrame request, int fixedSize, int variableSize)
          throws ModbusException
  {
    // The request data must be exactly fixedSize + variableSize bytes, e.g. 5 + 2 = 7 for a write
    // of 10 coils; a negative variable size is rejected before the comparison.
    if (variableSize < 0 || request.getLength() != fixedSize + variableSize)
      ModbusErrors.throwIllegalValue
              ("S007", "Invalid request length (" + request.getLength()
               + ") - expected " + (fixedSize + variableSize) + " bytes");
    // Leaves the read position at the end of the data, reached only once the length check has
    // passed.
    request.seek (fixedSize + variableSize);
    // Returned so callers can pass it straight to copyRange as the data length.
    return variableSize;
  }

  /**
   * Processes a request, using the current settings and the 'Registers'
   * object, and returns the response.
   *
   * @param request the request.
   * @return the response.
   * @throws ModbusException if there is a problem processing the request.
   */
  public final ResponsePdu process (RequestFrame request)
          throws ModbusException
  {
    // Counted before the unit-ID check, so requestCount includes requests for other units while
    // messageCount does not.
    requestCount++;
    // The request's unit ID; 0 marks a broadcast that
    // skips the check here.
    int unitId = request.getUnitId();
    if (unitId != 0) {
      checkSlaveId (request);
    }
    messageCount++;
    if (unitId == 0) {
      broadcastCount++;
    }
    // Taken back in the catch below, or by function 11 for its own request.
    eventCount++;
    int functionCode = request.getFunctionCode();
    // In listen-only mode, only diagnostics (function 8) is handled.
    if (this.listenOnly && (functionCode != 8)) {
      // Thrown outside the try, so errorCount is left alone and eventCount keeps the increment
      // above.
      throw new ModbusException (11, "S002", "In listen-only mode");
    }

    try {
      switch (functionCode) {

      case 1 : { // read coils
        checkSlaveId (request);
        // Read requests carry exactly a 2-byte address and a 2-byte count.
        skipBytes (request, 4, 0);
        int addr = request.wordAt (0);
        int count = request.wordAt (2);
        // Bits are packed eight per response byte, rounding up: 10 coils need 2 bytes.
        int byteCount = (count + 7) / 8;
        if (byteCount > 0xFF)
          ModbusErrors.throwIllegalValue
                  ("S009", "Invalid count (" + count + ") - response byte count"
                   + " (" + byteCount + ") would not fit in a byte");
        if (byteCount + 2 > this.maxPduSize)
          ModbusErrors.throwIllegalValue
                  ("S010", "Invalid count (" + count + ") - response would"
                   + " exceed max PDU size (" + this.maxPduSize + " bytes)");
        ValueSink sink = registers.getRegisterMap().getCoils();
        sink.checkRange (addr, count);
        // Slot width in bytes; 0 means one bit per slot, which makes joinSize 1 below.
        int coilSize = this.registers.coilByteSize();
        // Maps the Modbus address to the address of the slot that holds it and the coil's bit
        // offset inside that slot.
        RegisterRef ref = this.registers.getCoilInfo (addr);
        addr = ref.getAddress();
        int offset = ref.getBit();
        int joinSize = (coilSize == 0) ? 1 : coilSize << 3;
        // Number of slots covering the offset plus the requested bits, rounded up: with 16-bit
        // slots, offset 3 and count 10, (10 + 3 + 15) / 16 = 1 slot.
        int slots = (count + offset + joinSize - 1) / joinSize;
        // Fetch the slots holding the target bits.
        byte [] buff = this.registers.encode (addr, slots, sink, true,
                                              this.slaveId, false);
        // Byte and word order of the encoded slots is normalised to least significant first, which
        // the bit shift below assumes.
        if (this.registers.swapsCoilBytes())
          ByteCodec.reverseBytes (buff);
        if (this.registers.swapsCoilWords())
          ByteCodec.reverseWords (buff);
        // Shift the bits down to the LS end of the response buffer.
        byte [] bits = new byte [byteCount];
        // Drops the offset bits so the first requested coil becomes bit 0; with offset 3, slot
        // bits 3 to 12 become response bits 0 to 9.
        shiftRight (bits, buff, offset);
        // Mask out any spare bits.
        byte [] mask = new byte [byteCount];
        // For count 10 the mask is 0xFF, 0x03, zeroing the six unrequested high bits of the last
        // byte.
        fillBits (mask, count);
        ByteCodec.applyMask (bits, mask);
        PduWriter writer = new PduWriter();
        // Replace response size if it won't fit in a byte.
        writer.writeByte ((byteCount > 255)? 0: byteCount);
        writer.writeBytes (bits);
        return request.respond (writer.toByteArray());
      }

      case 2 : { // read discrete inputs
        checkSlaveId (request);
        skipBytes (request, 4, 0);
        int addr = request.wordAt (0);
        int count = request.wordAt (2);
        int byteCount = (count + 7) / 8; // bytes of response data
        if (byteCount > 0xFF)
          ModbusErrors.throwIllegalValue
                  ("S009", "Invalid count (" + count + ") - response byte count"
                   + " (" + byteCount + ") would not fit in a byte");
        if (byteCount + 2 > this.maxPduSize)
          ModbusErrors.throwIllegalValue
                  ("S010", "Invalid count (" + count + ") - response would"
                   + " exceed max PDU size (" + this.maxPduSize + " bytes)");
        ValueSink sink = registers.getRegisterMap().getDiscreteInputs();
        sink.checkRange (addr, count);
        // Discrete inputs take their slot size and address mapping from the register side, with
        // the same bit-offset arithmetic as coils.
        int regSize = this.registers.discreteInputByteSize();
        RegisterRef ref = this.registers.getDiscreteInputInfo (addr);
        addr = ref.getAddress();
        int offset = ref.getBit();
        int joinSize = (regSize == 0) ? 1 : regSize << 3;
        // Same rounding as for coils: slots needed to cover offset + count bits.
        int nregs = (count + offset + joinSize - 1) / joinSize;
        // Fetch the slots holding the target bits.
        byte [] buff = this.registers.encode (addr, nregs, sink, true,
                                              this.slaveId, false);
        if (this.registers.swapsDiscreteInputBytes())
          ByteCodec.reverseBytes (buff);
        if (this.registers.swapsDiscreteInputWords())
          ByteCodec.reverseWords (buff);
        // Shift the bits down to the LS end of the response buffer.
        byte [] bits = new byte [byteCount];
        shiftRight (bits, buff, offset);
        // Mask out any spare bits.
        byte [] mask = new byte [byteCount];
        fillBits (mask, count);
        ByteCodec.applyMask (bits, mask);
        PduWriter writer = new PduWriter();
        // Replace response size if it won't fit in a byte.
        writer.writeByte ((byteCount > 255)? 0: byteCount);
        writer.writeBytes (bits);
        return request.respond (writer.toByteArray());
      }

      case 3 : { // read holding registers
        checkSlaveId (request);
        skipBytes (request, 4, 0);
        int addr = request.wordAt(0);
        int count = request.wordAt (2); // number to read
        ValueSink sink = registers.getRegisterMap().getHoldingRegisters();
        // Maps the Modbus address to a register slot, then counts how many slots the requested
        // count covers; slots can differ in width.
        addr = this.registers.getRegisterAddress (addr);
        int nregs = this.registers.countRegisters (addr, count, sink);
        byte [] data = this.registers.encode
                       (addr, nregs, sink, true, this.slaveId, false);
        // Size limits are checked on the encoded data, because its byte length depends on the
        // widths of the slots read.
        if (data.length > 0xFF)
          ModbusErrors.throwIllegalValue
                  ("S009", "Invalid count (" + count + ") - response byte count"
                   + " (" + data.length + ") would not fit in a byte");
        if (data.length + 2 > this.maxPduSize)
          ModbusErrors.throwIllegalValue
                  ("S010", "Invalid count (" + count + ") - response would"
                   + " exceed max PDU size (" + this.maxPduSize + " bytes)");
        PduWriter writer = new PduWriter();
        // Replace response size if it won't fit in a byte.
        writer.writeByte ((data.length > 255)? 0: data.length);
        writer.writeBytes (data);
        return request.respond (writer.toByteArray());
      }

      case 4 : { // read input registers
        checkSlaveId (request);
        skipBytes (request, 4, 0);
        int addr = request.wordAt(0);
        int count = request.wordAt (2); // number to read
        // Input registers follow the same path as holding registers, through their own sink.
        ValueSink sink = registers.getRegisterMap().getInputRegisters();
        addr = this.registers.getInputRegisterAddress (addr);
        int nregs = this.registers.countRegisters (addr, count, sink);
        byte [] data = this.registers.encode
                       (addr, nregs, sink, true, this.slaveId, false);
        if (data.length > 0xFF)
          ModbusErrors.throwIllegalValue
                  ("S009", "Invalid count (" + count + ") - response byte count"
                   + " (" + data.length + ") would not fit in a byte");
        if (data.length + 2 > this.maxPduSize)
          ModbusErrors.throwIllegalValue
                  ("S010", "Invalid count (" + count + ") - response would"
                   + " exceed max PDU size (" + this.maxPduSize + " bytes)");
        PduWriter writer = new PduWriter();
        // Replace response size if it won't fit in a byte.
        writer.writeByte ((data.length > 255)? 0: data.length);
        writer.writeBytes (data);
        return request.respond (writer.toByteArray());
      }

      case 5 : { // write single coil
        // Exactly a 2-byte address and a 2-byte value.
        skipBytes (request, 4, 0);
        int addr = request.wordAt (0);  // coil number to write
        int value = request.wordAt (2); // value to write
        // Any nonzero value sets the coil, so 0x0001 sets it as 0xFF00 does; the value is echoed
        // unchanged.
        boolean set = value != 0; // set, or reset?
        ValueSink sink = registers.getRegisterMap().getCoils();
        // Range check for the single coil before any slot is touched.
        sink.checkRange (addr, 1);
        int coilSize = this.registers.coilByteSize();
        RegisterRef ref = this.registers.getCoilInfo (addr);
        int base = ref.getAddress();
        int offset = ref.getBit();
        if (!this.readOnly) {
          // Clear only if we're allowed to change the registers.
          this.registers.clearRegisters (base, 1, sink);
        }
        // Create a value in which only the target bit is set.
        byte mask []; // place the bit in the mask to check
        {
          mask = new byte [1];
          mask [0] = 0x01;
          // One slot's width in bytes, or one byte when slots are single bits; offset 9 in a
          // 2-byte slot puts the bit in byte 1 as 0x02.
          byte [] shifted = new byte [(coilSize == 0)? 1: coilSize];
          shiftLeft (shifted, mask, offset);
          // Converted to the slot's stored byte and word order, the reverse of the normalisation
          // done by reads.
          if (this.registers.swapsCoilBytes())
            ByteCodec.reverseBytes (shifted);
          if (this.registers.swapsCoilWords())
            ByteCodec.reverseWords (shifted);
          mask = shifted;
        }
        // Merge the target bit into the current slot value and write it back.
        byte [] buff = this.registers.encode (base, 1, sink, false,
                                              this.slaveId, true);
        int width = (coilSize == 0)? 1: coilSize;
        assert buff.length == width;
        // Only the target bit changes; the other bits keep the value just read, so neighbouring
        // coils in the same slot survive the write back.
        if (set) {
          ByteCodec.setBits (buff, mask);
        } else {
          ByteCodec.clearBits (buff, mask);
        }
        this.registers.decode (buff, base, 1, sink, false, this.slaveId, true);
        PduWriter writer = new PduWriter();
        // The reply echoes the address and the raw value as received.
        writer.writeShort (addr);
        writer.writeShort (value);
        return request.respond (writer.toByteArray());
      }

      case 6 : { // write single register
        // Everything after the 2-byte address is taken as the value, so its length is whatever the
        // request carries.
        request.seek (3);
        int addr = request.wordAt (0);
        byte [] data = request.copyRange (2, request.getLength() - 2);
        ValueSink sink = registers.getRegisterMap().getHoldingRegisters();
        int regAddr = this.registers.getRegisterAddress (addr);
        // A value whose length differs from the register's encoded width, e.g. 2 bytes for a
        // 4-byte register, is rejected before anything is cleared or written.
        checkWriteSize (data, regAddr, 1, sink);
        if (!this.readOnly) {
          // Clear only if we're allowed to change the registers.
          this.registers.clearRegisters (regAddr, 1, sink);
        }
        this.registers.decode (data, regAddr, 1, sink, false,
                               this.slaveId, true);
        PduWriter writer = new PduWriter();
        writer.writeShort (addr);
        writer.writeBytes (data);
        return request.respond (writer.toByteArray());
      }

      case 7 :
        return this.readExceptionStatus (request);

      case 8 :
        return this.diagnostics (request);

      case 11 : { // fetch comm event counter
        checkSlaveId (request);
        skipBytes (request, 0, 0);
        // Undoes this request's own increment from the start of process, so the reported count
        // excludes it.
        --this.eventCount; // This doesn't count.
        PduWriter writer = new PduWriter();
        // The status word is always 0.
        writer.writeShort (0);
        writer.writeShort (this.eventCount);
        return request.respond (writer.toByteArray());
      }

      case 15 : { // write multiple coils
        // Data starts after the address, the count and the byte-count byte at offset 4.
        request.seek  (5);
        int addr = request.wordAt (0);
        int count = request.wordAt (2);
        // The byte-count byte is not read here; the request must hold (count + 7) / 8 data bytes,
        // e.g. 2 for 10 coils.
        int nbytes = skipBytes (request, 5, (count + 7) / 8);
        byte [] data = request.copyRange (5, nbytes);
        ValueSink sink = registers.getRegisterMap().getCoils();
        sink.checkRange (addr, count);
        int coilSize = this.registers.coilByteSize();
        RegisterRef ref = this.registers.getCoilInfo (addr);
        int base = ref.getAddress();
        int offset = ref.getBit();
        int joinSize = (coilSize == 0) ? 1 : coilSize << 3;
        int slots = (count + offset + joinSize - 1) / joinSize;
        if (!this.readOnly) {
          // Clear only if we're allowed to change the registers.
          this.registers.clearRegisters (base, slots, sink);
        }
        // Shift the user's data into position.
        int sinkWidth = (coilSize == 0)? (slots + 7) / 8: (slots * coilSize);
        // With single-bit slots one byte holds eight slots; otherwise each slot takes coilSize
        // bytes.
        byte [] shifted = new byte [sinkWidth];
        // Moves request bit 0 up to the first coil's offset inside the first slot.
        shiftLeft (shifted, data, offset);
        // Shift a mask into place.
        byte [] bits = new byte [nbytes];
        // count ones shifted by the same offset mark exactly the bits this request writes.
        fillBits (bits, count);
        byte [] mask = new byte [sinkWidth];
        shiftLeft (mask, bits, offset);
        if (this.registers.swapsCoilBytes()) {
          ByteCodec.reverseBytes (shifted);
          ByteCodec.reverseBytes (mask);
        }
        if (this.registers.swapsCoilWords()) {
          ByteCodec.reverseWords (shifted);
          ByteCodec.reverseWords (mask);
        }
        // Merge the new bits into the current slot values.
        byte [] buff = this.registers.encode (base, slots, sink, false,
                                              this.slaveId, true);
        assert buff.length == sinkWidth;
        // Clears the target bits in the current values, then ORs what remains into the shifted new
        // data, so untouched bits in partly covered slots keep their state.
        ByteCodec.clearBits (buff, mask);
        ByteCodec.setBits (shifted, buff);
        this.registers.decode (shifted, base, slots, sink, false,
                               this.slaveId, true);
        PduWriter writer = new PduWriter();
        // Response count is the count, not the byte count.
        writer.writeShort (addr);
        writer.writeShort  (count);
        return request.respond (writer.toByteArray());
      }

      case 16 : { // write multiple registers
        request.seek (5);
        int addr = request.wordAt (0);
        int count = request.wordAt (2);
        // The byte-count byte at offset 4 sets the expected data length, and skipBytes requires
        // exactly that many bytes after the 5-byte header.
        byte [] data = request.copyRange
                       (5, skipBytes (request, 5, request.byteAt (4)));
        ValueSink sink = registers.getRegisterMap().getHoldingRegisters();
        int regAddr = this.registers.getRegisterAddress (addr);
        int nregs = this.registers.countRegisters (regAddr, count, sink);
        // The data length must also equal the combined encoded width of the slots the count maps
        // to.
        checkWriteSize (data, regAddr, nregs, sink);
        if ( !this.readOnly) {
          this.registers.clearRegisters (regAddr, nregs, sink);
        }
        this.registers.decode (data, regAddr, nregs, sink, false,
                               this.slaveId, true);
        PduWriter writer = new PduWriter();
        // Response count is the count, not the byte count.
        writer.writeShort (addr);
        writer.writeShort  (count);
        return request.respond (writer.toByteArray());
      }

      case 17 : { // report slave ID
        checkSlaveId (request);
        skipBytes (request, 0, 0);
        PduWriter writer = new PduWriter();
        // Capped to leave two bytes of the PDU for the header.
        int count = this.identityBytes.length;
        if (count > this.maxPduSize - 2)
          count = this.maxPduSize - 2;
        writer.writeByte (count);
        writer.writeRange (this.identityBytes, 0, count);
        return request.respond (writer.toByteArray());
      }

      case 22 : { // mask write register
        request.seek (4);
        int addr = request.wordAt (0);
        ValueSink sink = registers.getRegisterMap().getHoldingRegisters();
        int regAddr = this.registers.getRegisterAddress (addr);
        if ( !this.readOnly) {
          this.registers.clearRegisters (regAddr, 1, sink);
        }
        // Masking needs an integer value, so float and discrete registers are refused.
        if (this.registers.isFloat (regAddr))
          ModbusErrors.throwIllegalAddress
                  ("S005", "Can't mask float value (register " + regAddr + ")");
        int size = this.registers.getSize (regAddr);
        if (size == 0)
          ModbusErrors.throwIllegalAddress
                  ("S006", "Can't mask discrete value (register " + regAddr
                   + ")");
        // The request is the 2-byte address followed by the AND mask and the OR mask, each size <<
        // 1 bytes; size 2 gives 4-byte masks and a 10-byte request.
        skipBytes (request, 2 + (size << 1), 0);
        byte [] maskBytes = request.copyRange (2, size << 1);
        long andMask = this.registers.readValue (size, maskBytes, 0, 0);
        long orMask = this.registers.readValue (size, maskBytes, size, 0);
        long value = this.registers.getLongValue (regAddr);
        // Bits set in the AND mask keep the current value, the rest come from the OR mask: value
        // 0x1234, AND 0xFF00, OR 0x0056 gives 0x1256.
        value = (value & andMask) | (orMask & ~andMask);
        this.registers.setLongValue (regAddr, value);
        PduWriter writer = new PduWriter();
        writer.writeShort (addr);
        // The reply echoes the address and both masks.
        writer.writeBytes (maskBytes);
        return request.respond (writer.toByteArray());
      }

      case 23 : { // read/write multiple registers
        checkSlaveId (request);
        // Header is read address, read count, write address, write count and a byte count at
        // offset 8; the write data follows.
        request.seek (9);
        int readAddr = request.wordAt (0);
        int readCount = request.wordAt (2);
        int writeAddr = request.wordAt (4);
        int writeCount = request.wordAt (6);
        byte [] writeData = request.copyRange
                            (9, skipBytes (request, 9, request.byteAt (8)));
        ValueSink sink = registers.getRegisterMap().getHoldingRegisters();
        readAddr = this.registers.getRegisterAddress (readAddr);
        int readNregs = this.registers.countRegisters (readAddr, readCount,
                                                       sink);
        // The read response size is measured before anything is written, so an oversized read
        // rejects the request without changing the registers.
        int nbytesResponse = this.registers.skipRegisters (readAddr, readNregs, sink);
        if (nbytesResponse > 0xFF)
          ModbusErrors.throwIllegalValue
                  ("S019", "Invalid read count (" + readCount + ") - response"
                   + " byte count (" + nbytesResponse + ") would not fit in a"
                   + " byte");
        if (nbytesResponse + 2 > this.maxPduSize)
          ModbusErrors.throwIllegalValue
                  ("S020", "Invalid read count (" + readCount + ") - response"
                   + " would exceed max PDU size (" + this.maxPduSize
                   + " bytes)");
        writeAddr = this.registers.getRegisterAddress (writeAddr);
        int writeNregs = this.registers.countRegisters (writeAddr,
                                                        writeCount, sink);
        checkWriteSize (writeData, writeAddr, writeNregs, sink);
        if (!this.readOnly) {
          this.registers.clearRegisters (writeAddr, writeNregs, sink);
        }
        // Writing comes before reading, so a read range that overlaps the written one returns the
        // new values.
        this.registers.decode (writeData, writeAddr, writeNregs, sink, false,
                               this.slaveId, true);
        if (this.readOnly)
          return null;
        byte [] data = this.registers.encode
                              (readAddr,
                               this.registers.countRegisters (readAddr,
                                                              readCount, sink),
                               sink, true, this.slaveId, false);
        PduWriter writer = new PduWriter();
        writer.writeByte ((data.length > 255)? 0: data.length); // 0 if >
        // 255.
        writer.writeBytes (data);
        return request.respond (writer.toByteArray());
      }

      case 43 : { // encapsulated interface transport
        checkSlaveId (request);
        request.seek (1);
        // Only the MEI type byte is read; every type, 14 included, ends in an unsupported-function
        // exception.
        switch (request.byteAt (0)) {
        case 0x0E : {
          this.checkSlaveId (request);
          throw new ModbusException (1, "S003",
                                     "Function 43/14 not supported");
        }
        default :
          throw new ModbusException (1, "S003",
                                     "Function 43/" + request.byteAt (0)
                                     + " not supported");
        }
      }

      case 65 :
        // Functions 65 and 66 write input registers and discrete inputs and are served only when
        // readOnly is set; otherwise they fall through to the unsupported-function exception.
        if (this.readOnly) {
          request.seek (5);
          int addr = request.wordAt (0);
          int count = request.wordAt (2);
          byte [] data = request.copyRange
                         (5, skipBytes (request, 5, request.byteAt (4)));
          ValueSink sink = registers.getRegisterMap().getInputRegisters();
          int regAddr = this.registers.getInputRegisterAddress (addr);
          int nregs = this.registers.countRegisters (regAddr, count, sink);
          this.registers.decode (data, regAddr, nregs, sink, false,
                                 this.slaveId, false);
          PduWriter writer = new PduWriter();
          writer.writeShort (addr);
          writer.writeShort (count);
          return request.respond (writer.toByteArray());
        }
        break;

      case 66 :
        if (this.readOnly) {
          request.seek (5);
          int addr = request.wordAt (0);
          int count = request.wordAt (2);
          int nbytes = skipBytes (request, 5, (count + 7) / 8);
          byte [] data = request.copyRange (5, nbytes);
          // Same slot, shift and mask arithmetic as function 15, applied to discrete inputs.
          ValueSink sink = registers.getRegisterMap().getDiscreteInputs();
          sink.checkRange (addr, count);
          int regSize = this.registers.discreteInputByteSize();
          RegisterRef ref = this.registers.getDiscreteInputInfo (addr);
          int base = ref.getAddress();
          int offset = ref.getBit();
          int joinSize = (regSize == 0) ? 1 : regSize << 3;
          int slots = (count + offset + joinSize - 1) / joinSize;
          // Shift the new data into position.
          int sinkWidth = (regSize == 0)? (slots + 7) / 8: (slots * regSize);
          byte [] shifted = new byte [sinkWidth];
          shiftLeft (shifted, data, offset);
          // Shift a mask into place.
          byte [] bits = new byte [nbytes];
          fillBits (bits, count);
          byte [] mask = new byte [sinkWidth];
          shiftLeft (mask, bits, offset);
          if (this.registers.swapsDiscreteInputBytes()) {
            ByteCodec.reverseBytes (shifted);
            ByteCodec.reverseBytes (mask);
          }
          if (this.registers.swapsDiscreteInputWords()) {
            ByteCodec.reverseWords (shifted);
            ByteCodec.reverseWords (mask);
          }
          // Merge the new bits into the current slot values.
          byte [] buff = this.registers.encode (base, slots, sink, false,
                                                this.slaveId, false);
          assert buff.length == sinkWidth;
          ByteCodec.clearBits (buff, mask);
          ByteCodec.setBits (shifted, buff);
          this.registers.decode (shifted, base, slots, sink, false,
                                 this.slaveId, false);
          PduWriter writer = new PduWriter();
          writer.writeShort (addr);
          writer.writeShort (count);
          return request.respond (writer.toByteArray());
        }
        break;

      default :
        break;
      }
      // Reached by functions without a case, and by 65 or 66 when readOnly is not set.
      throw new ModbusException (1, "S003",
                                 "Function " + functionCode + " not supported");
    } catch (ModbusException ex) {
      // A failed request is not an event; with the increment on entry, eventCount is left as it
      // was.
      eventCount--;  // This doesn't count.
      // In listen-only mode only function 8 gets here, and its error is replaced by the
      // listen-only exception without counting an error.
      if (this.listenOnly) {
        throw new ModbusException (11, "S002", "In listen-only mode");
      } else {
        ++this.errorCount;
      }
      throw ex;
    }
  }

  /**
   * Checks that the data to be written has the size of the target registers.
   *
   * @param data  the data to be written.
   * @param addr  the first register address.
   * @param nregs the number of registers.
   * @param sink  the register sink.
   * @throws ModbusException if the sizes differ.
   */
  private void checkWriteSize (byte [] data, int addr, int nregs,
                               ValueSink sink)
          throws ModbusException
  {
    // skipRegisters gives the byte width of nregs slots from addr, which the data must match
    // exactly.
    int expected = this.registers.skipRegisters (addr, nregs, sink);
    if (data.length != expected)
      ModbusErrors.throwIllegalValue
              ("S008", "Invalid data size (" + data.length + ") - expected "
               + expected + " bytes");
  }

  /**
   * Returns a response to a 'read exception status' request.
   *
   * @param request the request.
   * @return the response.
   * @throws ModbusException if the status register is unavailable.
   */
  private ResponsePdu readExceptionStatus (RequestFrame request)
                                  throws ModbusException
  {
    this.checkSlaveId (request);
    this.skipBytes (request, 0, 0);
    // The exception status register address; a negative value means none is
    // configured.
    int regNr = this.registers.getExceptionStatusAddress();
    if (regNr < 0)
      ModbusErrors.throwIllegalAddress
              ("S025", "No exception status register");
    ValueSink sink = this.registers.getRegisterMap().rangeFor (regNr);
    if (sink == null)
      ModbusErrors.throwIllegalAddress
              ("S025", "No exception status register");
    PduWriter writer = new PduWriter();
    int elemSize;
    // A getSize failure is reported as a missing register, S025, like the two checks above.
    try {
      elemSize = this.registers.getSize (regNr);
    }
    catch (ModbusException ex) {
      // Report a missing register instead.
      ModbusErrors.throwIllegalAddress
              ("S025", "No exception status register");
      // Lets Java see that elemSize is assigned on every path that continues.
      throw new AssertionError ("Unreachable");
    }
    // Discrete registers are read as 8 bits; the last byte is returned.
    byte [] data = this.registers.encode (regNr, (elemSize == 0)? 8: 1,
                                          sink, true, this.slaveId, false);
    // For discrete slots the bytes are reversed when bytes are swapped, so the byte taken
    // below is the last one after that reordering.
    if ((elemSize == 0) && this.registers.swapsBytes()) {
      ByteCodec.reverseBytes (data);
    }
    // Only the final byte of the encoded data is sent as the status.
    writer.writeByte (data [data.length - 1]);
    return request.respond (writer.toByteArray());
  }

  /**
   * Clears the diagnostic counters to zero.
   */
  private void resetCounters()
  {
    // eventCount is cleared too, so function 11 reports zero afterwards.
    this.requestCount = 0;
    this.idleCount = 0;
    this.errorCount = 0;
    this.messageCount = 0;
    this.broadcastCount = 0;
    this.eventCount = 0;
  }

  /**
   * Returns a response to a 'diagnostics' request.
   *
   * @param request the request.
   * @return the response.
   * @throws ModbusException if the diagnostic register is unavailable.
   */
  private ResponsePdu diagnostics (RequestFrame request)
                       throws ModbusException
  {
    this.checkSlaveId (request);
    // Only the 2-byte sub-function is needed by the listen-only path and by sub-function 0, which
    // is not length-checked.
    request.seek (2);
    int codenr = request.wordAt (0);
    // In listen-only mode, only sub-function 1 leaves the mode; nothing is
    // answered.
    if (this.listenOnly) {
      // Sub-function 1 clears the counters and ends listen-only, but this request is still not
      // answered.
      if (codenr == 1) {
        this.resetCounters();
        this.listenOnly = false;
      }
      throw new ModbusException (11, "S002", "In listen-only mode");
    }
    if (codenr == 0) // echo the request data
      return request.respond (request.getData());
    // Every other sub-function carries exactly one data word after the sub-function.
    skipBytes (request, 4, 0);
    // Echoed back unless the case below replaces it.
    int value = request.wordAt (2);
    switch (codenr) {
    case 1 : {
      resetCounters();
      break;
    }
    case 2 : {
      // The diagnostic register address; a negative value means none is
      // configured.
      int regNr = this.registers.getDiagnosticAddress();
      if (regNr < 0)
        ModbusErrors.throwIllegalAddress
                ("S026", "No diagnostic register");
      ValueSink sink = this.registers.getRegisterMap().rangeFor (regNr);
      if (sink == null)
        ModbusErrors.throwIllegalAddress
                ("S026", "No diagnostic register");
      int elemSize;
      try {
        elemSize = this.registers.getSize (regNr);
      }
      catch (ModbusException ex) {
        // Report a missing register instead.
        ModbusErrors.throwIllegalAddress
                ("S026", "No diagnostic register");
        throw new AssertionError ("Unreachable");
      }
      // Read 16 bits; the last two bytes are returned.
      byte [] data = this.registers.encode (regNr, (elemSize == 0)? 16
                                                          : (elemSize == 1)? 2
                                                          : 1,
                                            sink, true, this.slaveId, false);
      // Reordered as for the exception status, plus word reversal for 0- or 1-byte slots when
      // words are swapped, before the last two bytes are read as the word.
      if ((elemSize == 0) && this.registers.swapsBytes())
        ByteCodec.reverseBytes (data);
      if ((elemSize <= 1) && this.registers.swapsWords()) {
        ByteCodec.reverseWords (data);
      }
      value = ByteCodec.readUnsignedShort (data, data.length - 2);
      break;
    }
    // Sub-functions 3 and 20 only echo the data word.
    case 3 :
    case 20 :
      break;
    case 4 : { // force listen-only
      this.listenOnly = true;
      // Entering listen-only sends no reply, so the request ends in the listen-only exception.
      throw new ModbusException (11, "S002", "In listen-only mode");
    }
    case 10 : { // clear counters and diagnostic register
      resetCounters();
      int regNr = this.registers.getDiagnosticAddress();
      // The diagnostic register is cleared only when one exists; the counters are cleared either
      // way.
      if (regNr >= 0)
        this.registers.setLongValue (regNr, 0L);
      break;
    }
    case 11 : {
      value = this.requestCount;
      break;
    }
    case 12 : {
      // Sub-functions 12 and 16 to 19 report zero.
      value = 0;
      break;
    }
    case 13 : {
      value = this.errorCount;
      break;
    }
    case 14 : {
      value = this.messageCount;
      break;
    }
    case 15 : {
      value = this.broadcastCount;
      break;
    }
    case 16 :
    case 17 :
    case 18 :
    case 19 : {
      value = 0;
      break;
    }
    default :
      // An unknown sub-function is rejected with exception code 1.
      throw new ModbusException (1, "S004", "Unknown sub-function (" + codenr
                                         + ")");
    }
    PduWriter writer = new PduWriter();
    writer.writeShort (codenr);
    writer.writeShort (value);
    return request.respond (writer.toByteArray());
  }

  /**
   * Sets the first 'count' bits of the buffer and clears the rest. Bit 0 is
   * the least significant bit of byte 0, bit 8 the least significant bit of
   * byte 1, and so on.
   *
   * @param buff the buffer to be filled.
   * @param count the number of bits to set.
   */
  private static void fillBits (byte [] buff, int count)
  {
    // count 10 into two bytes gives one full byte 0xFF, then 0xFF >> 6 = 0x03; later bytes are
    // zero, a bitCount of 0 shifts by 8 to zero, and a count beyond the buffer leaves every byte
    // 0xFF.
    int byteCount = count / 8;
    int bitCount = count % 8;
    for (int i = 0; i < buff.length; ++i) {
      if (i < byteCount) {
        buff [i] = -1;
      }
      else if (i == byteCount) { // at the boundary, need to count actual bits
        buff [i] = (byte) (0xFF >> (8 - bitCount)); // generates
// zero if bitCount is zero
      }
      else {
        buff [i] = 0;
      }
    }
  }

  /**
   * Sets dest to src << shift, where bit 0 is the least significant bit of
   * byte 0. Bits beyond the end of dest are lost. A negative shift shifts
   * right.
   *
   * @param dest the destination array.
   * @param src the source array.
   * @param shift the shift, in bits.
   */
  private static void shiftLeft (byte [] dest, byte [] src, int shift)
  {
    if (shift < 0) {
      shiftRight (dest, src, -shift);
      return;
    }
    // A shift of 11 splits into 1 whole byte and 3 bits.
    int bytes = shift / 8;
    int bits = shift % 8;
    byte prev = 0; // the source byte below the current one
    for (int i = 0; i < dest.length; ++i) {
      int ndx = i - bytes;
      // Source bytes outside src count as zero, so dest is zero-filled below the shift and src
      // bits past the end of dest are dropped.
      byte current = (ndx >= 0  &&  ndx < src.length)? src [ndx]: 0;
      // Each dest byte is its source byte moved up plus the top bits of the byte below; src 0x81
      // shifted by 3 into two bytes gives 0x08, 0x04, i.e. 0x408. With bits 0 the first term
      // shifts by 8 and vanishes.
      dest [i] = (byte) ((((prev & 0xFF) >> (8 - bits))
                          | (current << bits)));
      prev = current;
    }
  }

  /**
   * Sets dest to src >> shift, where bit 0 is the least significant bit of
   * byte 0. A negative shift shifts left.
   *
   * @param dest the destination array.
   * @param src the source array; it must hold byte (shift / 8).
   * @param shift the shift, in bits.
   */
  private static void shiftRight (byte [] dest, byte [] src, int shift)
  {
    if (shift < 0) {
      shiftLeft (dest, src, -shift);
      return;
    }
    int bytes = shift / 8;
    int bits = shift % 8;
    // src must hold more than shift / 8 bytes, or this index is out of bounds.
    byte prev = src [bytes];
    for (int i = 0; i < dest.length; ++i) {
      int ndx = i + bytes + 1; // the source byte above 'prev'
      byte current = (ndx >= 0  &&  ndx < src.length)? src [ndx]: 0;
      // Each dest byte is prev moved down plus the low bits of the next byte moved up; src 0x08,
      // 0x04 shifted right by 3 gives 0x81 in dest byte 0. With bits 0 the byte cast discards the
      // upper term.
      dest [i] = (byte) ((((prev & 0xFF) >> bits)
                          | (current << (8 - bits))));
      prev = current;
    }
  }

}
