/*
 * Carries a Modbus error or exception code together with a help ID and optional detail text, for
 * errors found in incoming messages or while processing them. Both public constructors delegate to
 * the private one, which fills in a default help ID from ModbusErrors.helpId when none is given.
 * getMessage builds the user text from ModbusErrors.describe plus the detail. Equality is based on
 * code, response flag and help ID, and leaves the detail out.
 */
package uk.co.norrotec.modbus;

/**
 * A Modbus exception. This occurs if a Modbus protocol error is detected on an
 * incoming message, or if a Modbus error is detected while processing the
 * message.
 * 
 * @see #getErrorCode()
 * @see #getMessage()
 */
public final class ModbusException extends Exception {

	/** Error code as used in Modbus (0x00 to 0x0B). */
	private final int errorCode;
	/** Help ID to be used to look up more information (e.g. "S001"). */
	private final String helpId;
	/** Detailed error. */
	private final String detail;
	/** Flag showing that this exception was decoded from an error response. */
	private final boolean errorResponse;

	static {
		// Creates an unused instance when the class is initialised.
		new ModbusException(0x00, null, null, false);
	}

	/**
	 * Create a ModbusException with an error code, help ID and detailed error.
	 * 
	 * @param errorCode
	 *            Modbus error or exception code (00-0B).
	 * @param helpId
	 *            Help ID. If null, a default is used based on errorCode.
	 * @param detail
	 *            Detailed error.
	 * @param errorReport
	 *            Not used; the error response flag is always cleared.
	 */
	private ModbusException(int errorCode, String helpId, String detail, boolean errorReport) {
		super();
		this.errorCode = errorCode;
		// A null help ID is replaced by the default for the code, so code 0x03 gives "ME03". Code
		// 0x00 gives null, so the field can still end up null.
		this.helpId = helpId != null ? helpId : ModbusErrors.helpId(errorCode);
		this.detail = detail;
		this.errorResponse = false;
	}

	/**
	 * Create a ModbusException with an error code, help ID and detailed error.
	 * 
	 * @param errorCode
	 *            Modbus error or exception code (00-0B).
	 * @param helpId
	 *            Help ID.
	 * @param detail
	 *            Detailed error.
	 */
	public ModbusException(int errorCode, String helpId, String detail) {
		this(errorCode, helpId, detail, false);
	}

	/**
	 * Create a ModbusException with the default help ID for the given code.
	 * 
	 * @param errorCode
	 *            Modbus error or exception code (00-0B).
	 */
	public ModbusException(int errorCode) {
		this(errorCode, null, null, false);
	}

	/**
	 * Get detailed description of the exception.
	 * 
	 * @return String with details.
	 */
	public String getDetail() {
		return detail;
	}

	@Override
	public String getMessage() {
		String msg = "";
		if (errorResponse) {
			msg += "Error response: ";
		}
		// For code 0x02 with detail "Bad" the result is "Illegal data address", a newline, then
		// "Bad". Without a detail only the description line is returned.
		msg += ModbusErrors.describe(errorCode);
		if (detail != null) {
			msg += "\n" + detail;
		}
		return msg;
	}

	/**
	 * Get error or exception code as used by Modbus (00-0B).
	 * 
	 * @return Error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Get help ID.
	 * 
	 * @return Help ID (e.g. "S001").
	 */
	public String getHelpId() {
		return helpId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This is an exact class match, but the class is final, so for a non-null object it
		// behaves the same as an instanceof test.
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		// The detail is never compared, so exceptions that differ only in detail text are equal.
		ModbusException other = (ModbusException) obj;
		if (other.errorCode != this.errorCode) {
			return false;
		}
		if (other.errorResponse != this.errorResponse) {
			return false;
		}
		if (!java.util.Objects.equals(other.helpId, this.helpId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Uses only errorCode, which equals also compares, so equal exceptions always hash alike.
		return errorCode;
	}
}
