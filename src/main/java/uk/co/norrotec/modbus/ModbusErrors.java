/*
 * Maps Modbus error and exception codes to user-facing descriptions and help IDs. It also provides
 * helpers that throw illegal-address (0x02) and illegal-value (0x03) ModbusExceptions.
 * ModbusException uses helpId for its default help ID and describe for its message.
 */
package uk.co.norrotec.modbus;

public final class ModbusErrors {

	private ModbusErrors() {
		// Not instantiable
	}

	/**
	 * Describe the given error or exception code.
	 * 
	 * @param errorCode
	 *            as used in Modbus (00-0B).
	 * @return Description for user (OK or exception name).
	 */
	public static String describe(int errorCode) {
		String msg = "";
		switch (errorCode) {
		case 0x00:
			msg = "OK";
			break;
		case 0x01:
			msg = "Illegal function";
			break;
		case 0x02:
			msg = "Illegal data address";
			break;
		case 0x03:
			msg = "Illegal data value";
			break;
		case 0x04:
			msg = "Server failure";
			break;
		case 0x05:
			msg = "Acknowledge";
			break;
		case 0x06:
			msg = "Server busy";
			break;
		case 0x08:
			msg = "Memory parity error";
			break;
		case 0x0A:
			msg = "No path available to target";
			break;
		case 0x0B:
			msg = "Target device failed to respond";
			break;
		default:
			// Codes with no case here, such as 0x07 and 0x09, are shown by number, as in "Error
			// code 7".
			msg = "Error code " + errorCode;
			break;
		}
		return msg;
	}

	/**
	 * Return the help ID for the given error code: null for 00, "MEnn" for the
	 * known codes 01-06, 08, 0A and 0B, and "MEXX" otherwise.
	 * 
	 * @param errorCode
	 *            Error or exception code value (00-0B).
	 * @return String with code.
	 */
	static String helpId(int errorCode) {
		switch (errorCode) {
		case 0x00:
			return null;
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x08:
		case 0x0A:
		case 0x0B:
			// %02d formats the code in decimal, so 0x02 gives "ME02" and 0x0A gives "ME10".
			return String.format("ME%02d", errorCode);
		default:
			return "MEXX";
		}
	}

	/**
	 * Throw a ModbusException for an address which is not in range.
	 * 
	 * @param helpId
	 *            Help ID.
	 * @param detail
	 *            Detailed error.
	 * @throws ModbusException
	 *             Always.
	 */
	public static void throwIllegalAddress(String helpId, String detail) throws ModbusException {
		// Declared void although it always throws, so the compiler treats code after a call as
		// reachable, as in ValueSink.locate.
		throw new ModbusException(0x02, helpId, detail);
	}

	/**
	 * Throw a ModbusException for a value which is not acceptable.
	 * 
	 * @param helpId
	 *            Help ID.
	 * @param detail
	 *            Detailed error.
	 * @throws ModbusException
	 *             Always.
	 */
	public static void throwIllegalValue(String helpId, String detail) throws ModbusException {
		throw new ModbusException(0x03, helpId, detail);
	}
}
