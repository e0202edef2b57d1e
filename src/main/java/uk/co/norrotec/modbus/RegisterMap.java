/*
 * Holds the four ValueSink ranges of a Modbus slave: coils, discrete inputs, input registers and
 * holding registers. It also keeps byte-swap and word-swap flags, plus the addresses of the
 * exception status and diagnostic registers with their sizes. rangeFor resolves an address to a sink
 * by testing the sinks in a fixed order. isExceptionStatus and isDiagnostic decide whether an address
 * falls in the run that starts at such a register. checkRanges rejects any sink whose base plus count overflows, and clone copies
 * every sink through the private constructor before copying the remaining fields.
 */
package uk.co.norrotec.modbus;


/**
 * <p>
 * Description: Contains four value sinks, which collectively map the whole of
 * the register space used by a Modbus slave.
 * </p>
 * 
 */
public class RegisterMap implements Cloneable {
	/** Coils in slave. */
	private final ValueSink coils;
	private final ValueSink discreteInputs;
	private final ValueSink inputRegisters;
	private final ValueSink holdingRegisters;

	/** Flag for swapping the bytes of bit registers. */
	private boolean byteSwap;

	/** Flag for swapping the words of bit registers. */
	private boolean wordSwap;

	/** The exception status register address; -1 if none. */
	private int exceptionStatusAddress;
	/** The diagnostic register address; -1 if none. */
	private int diagnosticAddress;

	/** Exception status register size: 0 for runs of 8 bits, otherwise runs of 1. */
	private int exceptionStatusSize;

	/** Diagnostic register size: 0 for runs of 16, 1 for runs of 2, otherwise 1. */
	private int diagnosticSize;

	/**
	 * Create a map with the default base and count for each sink, and default
	 * settings for the byte-swap and word-swap flags.
	 */
	public RegisterMap() {
		// By default coils and discrete inputs are empty (count 0), and both register sinks span
		// all 65536 addresses from 0 with multiplier 1.
		this.coils = new ValueSink(this, "Coil", 0, 0, 1);
		this.discreteInputs = new ValueSink(this, "Discrete Input", 0, 0, 1);
		this.inputRegisters = new ValueSink(this, "Input Register", 0, 65536, 1);
		this.holdingRegisters = new ValueSink(this, "Holding Register", 0, 65536, 1);
		this.byteSwap = true;
		this.wordSwap = false;
		this.exceptionStatusAddress = -1;
		this.diagnosticAddress = -1;
		// Sizes 1 and 2 both select runs of one address, so the run checks match
		// only the register address itself.
		this.exceptionStatusSize = 1;
		this.diagnosticSize = 2;
	}

	/**
	 * Create new map from copies of the given value sinks.
	 * 
	 * @param coils
	 *            ValueSink of coils.
	 * @param discreteInputs
	 *            ValueSink of discrete inputs.
	 * @param inputRegisters
	 *            ValueSink of input registers.
	 * @param holdingRegisters
	 *            ValueSink of holding registers.
	 * @param byteSwap
	 *            boolean true to swap bytes.
	 * @param wordSwap
	 *            boolean true to swap words.
	 */
	private RegisterMap(ValueSink coils, ValueSink discreteInputs, ValueSink inputRegisters, ValueSink holdingRegisters,
			boolean byteSwap, boolean wordSwap) {
		// Each sink is cloned so the new map can change bases and counts without affecting the
		// original. The last addresses and steps are left for the caller, clone, to set.
		this.coils = coils.clone();
		this.discreteInputs = discreteInputs.clone();
		this.inputRegisters = inputRegisters.clone();
		this.holdingRegisters = holdingRegisters.clone();
		this.byteSwap = byteSwap;
		this.wordSwap = wordSwap;
	}

	/**
	 * Return the ValueSink for Coils.
	 * 
	 * @return ValueSink of coils.
	 */
	public ValueSink getCoils() {
		return coils;
	}

	/**
	 * Return the ValueSink for Discrete Inputs.
	 * 
	 * @return ValueSink of discrete inputs.
	 */
	public ValueSink getDiscreteInputs() {
		return discreteInputs;
	}

	/**
	 * Return the ValueSink for Input Registers.
	 * 
	 * @return ValueSink of Input registers.
	 */
	public ValueSink getInputRegisters() {
		return inputRegisters;
	}

	/**
	 * Return the ValueSink for Holding Registers.
	 * 
	 * @return ValueSink of holding registers.
	 */
	public ValueSink getHoldingRegisters() {
		return holdingRegisters;
	}

	/**
	 * Return the byte-swap flag.
	 * 
	 * @return boolean
	 */
	public boolean isByteSwap() {
		return byteSwap;
	}

	/**
	 * Set the byte-swap flag.
	 * 
	 * @param byteSwap
	 *            boolean flag to use.
	 */
	public void setByteSwap(boolean byteSwap) {
		this.byteSwap = byteSwap;
	}

	/**
	 * Return the word-swap flag for this map.
	 * 
	 * @return boolean word-swap flag.
	 */
	public boolean isWordSwap() {
		return wordSwap;
	}

	/**
	 * Return the exception status register address.
	 * 
	 * @return Address of the register (-1 if none yet).
	 */
	public int getExceptionStatusAddress() {
		return exceptionStatusAddress;
	}

	/**
	 * Return the diagnostic register address.
	 * 
	 * @return Address of the register (-1 if none yet).
	 */
	public int getDiagnosticAddress() {
		return diagnosticAddress;
	}

	/**
	 * Set the exception status register size.
	 * 
	 * @param step
	 *            int
	 */
	final void setExceptionStatusSize(int step) {
		this.exceptionStatusSize = step;
	}

	/**
	 * Set the diagnostic register size.
	 * 
	 * @param step
	 *            int
	 */
	final void setDiagnosticSize(int step) {
		this.diagnosticSize = step;
	}

	/**
	 * Return the exception status register size.
	 * 
	 * @return int
	 */
	final int getExceptionStatusSize() {
		return exceptionStatusSize;
	}

	/**
	 * Return the diagnostic register size.
	 * 
	 * @return int
	 */
	final int getDiagnosticSize() {
		return diagnosticSize;
	}

	/**
	 * Check whether an address lies in the run of bits or addresses that starts
	 * at the exception status register address.
	 * 
	 * @param address
	 *            Address.
	 * @return boolean true if address is in the run.
	 */
	final boolean isExceptionStatus(int address) {
		// -1 means there is no exception status register, so no address is in a run.
		if (exceptionStatusAddress < 0) {
			return false;
		}
		if (address < exceptionStatusAddress) {
			return false;
		}

		int offset = address - exceptionStatusAddress;
		// Size 0 gives runs of 8: with register address 10, addresses 10 to 17 are in the run and
		// 18 is not.
		if (offset < ((exceptionStatusSize == 0) ? 8 : 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether an address lies in the run of bits or addresses that starts
	 * at the diagnostic register address.
	 * 
	 * @param address
	 *            Register address
	 * @return boolean
	 */
	final boolean isDiagnostic(int address) {
		if (diagnosticAddress < 0) {
			return false;
		}
		if (address < diagnosticAddress) {
			return false;
		}
		int offset = address - diagnosticAddress;
		// Size 0 gives runs of 16, 1 gives runs of 2, and anything else gives runs of 1.
		// With register address 20 and size 1, addresses 20 and 21 are accepted.
		if (offset < ((diagnosticSize == 0) ? 16 : (diagnosticSize == 1) ? 2 : 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether an address is in the coil range.
	 * 
	 * @param address
	 *            Coil address.
	 * @return boolean
	 */
	final boolean isCoilAddress(int address) {
		return this.coils.contains(address);
	}

	/**
	 * Check whether an address is in the discrete input range.
	 * 
	 * @param address
	 *            Discrete input address.
	 * @return boolean
	 */
	final boolean isDiscreteAddress(int address) {
		return this.discreteInputs.contains(address);
	}

	/**
	 * Find the sink containing an address, checking holding registers, input
	 * registers, coils and discrete inputs in that order.
	 * 
	 * @param address
	 *            Address to look up.
	 * @return The sink, or null if none contains the address.
	 */
	final ValueSink rangeFor(int address) {
		// Holding registers are tested first, so where ranges overlap the earlier sink wins. With
		// the default map, any address from 0 to 65535 resolves to holding registers.
		if (this.holdingRegisters.contains(address)) {
			return this.holdingRegisters;
		}
		if (this.inputRegisters.contains(address)) {
			return this.inputRegisters;
		}
		if (this.isCoilAddress(address)) {
			return this.coils;
		}
		if (this.isDiscreteAddress(address)) {
			return this.discreteInputs;
		}
		// null means no sink contains the address, and callers must handle it.
		return null;
	}

	/**
	 * Check for invalid ranges in this Register Map.
	 * 
	 * @throws ModbusError
	 *             if this is not valid data.
	 */
	final void checkRanges() throws ModbusError {
		/*
		 * Check base + count - 1 rather than base + count, so that a range
		 * ending at the largest int is accepted; overflow shows as a value
		 * below base.
		 */
		if (this.holdingRegisters.count != 0 && this.holdingRegisters.base + this.holdingRegisters.count - 1 < this.holdingRegisters.base) {
			// For example, base 2147483646 and count 3 give 2147483648, which wraps to a negative
			// int below base, so the range is rejected.
			throw new ModbusError(this.holdingRegisters.name + ": Base + number of addresses too big");
		}
		if (this.inputRegisters.count != 0 && this.inputRegisters.base + this.inputRegisters.count - 1 < this.inputRegisters.base) {
			throw new ModbusError(this.inputRegisters.name + ": Base + number of addresses too big");
		}
		if (this.coils.count != 0 && this.coils.base + this.coils.count - 1 < this.coils.base) {
			throw new ModbusError(this.coils.name + ": Base + number of addresses too big");
		}
		if (this.discreteInputs.count != 0 && this.discreteInputs.base + this.discreteInputs.count - 1 < this.discreteInputs.base) {
			throw new ModbusError(this.discreteInputs.name + ": Base + number of addresses too big");
		}
	}

	/**
	 * Check whether this address map is equal to another.
	 * 
	 * @param obj
	 *            Object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RegisterMap)) {
			return false;
		}
		RegisterMap other = (RegisterMap) obj;
		// Sinks compare only base and count, and the two register sizes are not compared at
		// all.
		if (!this.holdingRegisters.equals(other.holdingRegisters)) {
			return false;
		}
		if (!this.inputRegisters.equals(other.inputRegisters)) {
			return false;
		}
		if (!this.coils.equals(other.coils)) {
			return false;
		}
		if (!this.discreteInputs.equals(other.discreteInputs)) {
			return false;
		}

		if (this.byteSwap != other.byteSwap) {
			return false;
		}
		if (this.wordSwap != other.wordSwap) {
			return false;
		}
		if (this.exceptionStatusAddress != other.exceptionStatusAddress) {
			return false;
		}
		if (this.diagnosticAddress != other.diagnosticAddress) {
			return false;
		}
		return true;
	}

	/**
	 * Return hash code for this AddressMap. Must be consistent with equals().
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Efficient and equality-compatible, but not good for real hashing
		return this.holdingRegisters.hashCode() ^ this.inputRegisters.hashCode() ^ this.coils.hashCode() 
      ^ this.discreteInputs.hashCode()
      ^ (this.byteSwap ? 1 : 0) 
      ^ (this.wordSwap ? 1 : 0);
	}

	/**
	 * Return a string description of this map.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// Lists the holding register, input register, coil and discrete input ranges, then the two
		// flags, then the exception status and diagnostic register addresses.
		return "[AddressMap " 
    + this.holdingRegisters.toString() 
    + " " 
    + this.inputRegisters.toString() + " " 
    + this.coils.toString() + " " + this.discreteInputs.toString() 
      + " " + this.byteSwap + " " + this.wordSwap 
      + " " + this.exceptionStatusAddress 
      + " " + this.diagnosticAddress + "]";
	}

	/**
	 * Create a copy of this Address Map.
	 * 
	 * @return Object
	 */
	@Override
	public Object clone() {
		RegisterMap clonedMap;
    clonedMap = new RegisterMap(this.coils, this.discreteInputs, 
          this.inputRegisters, this.holdingRegisters, this.byteSwap, 
      this.wordSwap);
		// The private constructor leaves these fields unset, so they are copied here. Without
		// this, the copy would have register addresses of 0 and sizes of 0.
		clonedMap.exceptionStatusAddress = this.exceptionStatusAddress;
		clonedMap.exceptionStatusSize = this.exceptionStatusSize;
		clonedMap.diagnosticAddress = this.diagnosticAddress;
		clonedMap.diagnosticSize = this.diagnosticSize;
		return clonedMap;
	}

}
