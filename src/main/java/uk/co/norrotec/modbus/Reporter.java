package uk.co.norrotec.modbus;

/**
 * Reports a message together with its code.
 */
public interface Reporter {
    /**
     * Reports the given message.
     * @param code The code, e.g. "M003".
     * @param msg The message.
     */
    void report(String code, String msg);
}
