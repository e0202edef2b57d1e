/*
 * Describes one address range of a register map by a base address, a count of positions and a
 * multiplier, which is 1 for whole registers and larger for bit positions inside registers.
 * toPosition and locate convert between register references and zero-based positions. contains and
 * checkRange test addresses and position spans against the count, and out-of-range positions raise
 * illegal-address ModbusExceptions with help ID "M001". RegisterMap creates the instances with a
 * back reference to itself and reads the package-visible base and count directly.
 */
package uk.co.norrotec.modbus;

/**
 * Supports a single range of addresses for a Modbus device. There is a range
 * for each of the four value types supported by Modbus (holding register, input
 * register, coil, and discrete input). A sink can either operate on registers
 * or bits within registers. If operating on bits, a multiplier other than one
 * is used.
 * 
 */
public final class ValueSink implements Cloneable {

	/** Name displayed to user (e.g. "Holding Register"). */
	final String name;

	/**
	 * Base address in the slave's version of the map. Address base is
	 * position 0.
	 */
	int base;
	/** Number of addresses in range. */
	int count;
	/**
	 * Multiplier for bit-level access. 1 if the sink operates on registers,
	 * otherwise 8, 16, 32 or 64.
	 */
	private int multiplier;

	/**
	 * The map that created this sink; clone passes it on unchanged.
	 */
	private RegisterMap owner;

	ValueSink(RegisterMap owner, String name, int base, int count, int multiplier) {
		this.owner = owner;
		this.name = name;
		this.base = base;
		this.count = count;
		this.multiplier = multiplier;
	}

	/**
	 * Create a copy of this Address Map.
	 * 
	 * @return ValueSink
	 */
	@Override
	public ValueSink clone() {
		// The copy shares the same owner and name as the original.
		return new ValueSink(this.owner, this.name, this.base, this.count, this.multiplier);
	}

	/**
	 * Return the multiplier for this sink.
	 * 
	 * @return int
	 */
	int getMultiplier() {
		return multiplier;
	}

	/**
	 * Return the name of this sink. This is the name displayed to the user for
	 * the four types of map: "Coil", "Discrete Input", "Input Register", and
	 * "Holding Register".
	 * 
	 * @return String
	 */
	String getName() {
		return name;
	}

	/**
	 * Set the base for this map.
	 * 
	 * @param base
	 *            int
	 */
	public void setBase(int base) {
		if (base < 0) {
			throw new IllegalArgumentException("Base cannot be negative");
		}
		this.base = base;
	}

	/**
	 * Set the number of addresses in this map.
	 * 
	 * @param count
	 *            int
	 */
	public void setCount(int count) {
		// 65536 is allowed so that one sink can cover the whole 16-bit address space, 0 to 65535.
		if (count < 0 || count > 65536) {
			throw new IllegalArgumentException("Number of addresses must be in range 0..65536");
		}
		this.count = count;
	}

	/**
	 * Set the multiplier for this map. Must be 1 if the sink operates on
	 * registers, otherwise 8, 16, 32 or 64.
	 * 
	 * @param multiplier
	 *            int
	 */
	void setMultiplier(int multiplier) {
		if (multiplier != 1 && multiplier != 8 && multiplier != 16 && multiplier != 32 && multiplier != 64) {
			throw new IllegalArgumentException("Invalid multiplier");
		}
		this.multiplier = multiplier;
	}

	/**
	 * Convert a ref to a position. The position of the ref is the number of
	 * register or bit positions between the base and the ref.
	 * 
	 * If this address map is for registers rather than bits (multiplier is 1),
	 * the position is just the register address minus the base address.
	 * 
	 * @param ref
	 *            RegisterRef
	 * @return int
	 */
	final int toPosition(RegisterRef ref) {
		int a = ref.getAddress();
		int b = ref.getBit();
		// With base 100 and multiplier 16, address 102 bit 3 gives (102 - 100) * 16 + 3 = 35. With
		// multiplier 1 and bit 0 the result is just the offset from base.
		return (a - base) * multiplier + b;
	}

	/**
	 * Convert a position to a register reference.
	 * 
	 * @param position
	 *            int
	 * @return RegisterRef
	 * @throws ModbusException
	 *             if the position is not in range.
	 */
	final RegisterRef locate(int position) throws ModbusException {
		if (position < 0 || position >= count) {
			ModbusErrors.throwIllegalAddress("M001", "Message address " + position + " is not in the " + name + " range");
		}
		// This is the inverse of toPosition: with base 100 and multiplier 16, position 35 gives
		// bit 35 % 16 = 3 in register 100 + 35 / 16 = 102.
		int subAddress = position % multiplier;
		int reg = base + position / multiplier;
		return new RegisterRef(reg, subAddress);
	}

	/**
	 * Check whether a register address falls within this range.
	 * 
	 * @param address
	 *            Register address.
	 * @return boolean
	 */
	final boolean contains(int address) {
		if (address < base) {
			return false;
		}
		// The offset is scaled by the multiplier before it is compared with count. With multiplier
		// 1, base 100 and count 10, the addresses 100 to 109 are contained. A negative product
		// means the multiplication overflowed.
		int position = (address - base) * multiplier;
		if (position < 0) {
			return false;
		}
		if (position >= count) {
			return false;
		}
		return true;
	}

	/**
	 * Check that len positions starting at position are all in range.
	 * 
	 * @param position
	 *            First position.
	 * @param len
	 *            Number of positions.
	 * @throws ModbusException
	 *             if any position is out of range.
	 */
	final void checkRange(int position, int len) throws ModbusException {
		assert position >= 0;
		assert len >= 0;
		// When the span starts inside the range but runs past it, the address reported is count,
		// the first position outside. For example, count 10, position 8 and len 5 report 10. A
		// start that is already outside is reported as given.
		if (position + len > count) {
			if (position < count) {
				position = count;
			}
			ModbusErrors.throwIllegalAddress("M001", "Message address " + position + " is not in the " + name + " range");
		}
	}

	/**
	 * Check whether this sink is equal to another.
	 * 
	 * @param obj
	 *            Object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ValueSink)) {
			return false;
		}
		ValueSink other = (ValueSink) obj;
		// Only base and count are compared; name and multiplier are ignored, which matches
		// hashCode.
		if (base != other.base) {
			return false;
		}
		if (count != other.count) {
			return false;
		}
		return true;
	}

	/**
	 * Return hash code for this ValueSink. Must be consistent with equals().
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Efficient and equality-compatible, but not good for real hashing
		return (base << 16) + count;
	}

	/**
	 * Return a string description of the ValueSink, e.g. "[0 1]".
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return "[" + base + " " + count + "]";
	}
}
