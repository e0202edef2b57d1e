/*
 * Checked exception that pairs a message code, returned by getCode, with its message text.
 */
package uk.co.norrotec.modbus;

final class FrameException extends Exception
{
    private final String code;

    FrameException(String code, String msg)
    {
        super(msg);
        this.code = code;
    }

    final String getCode()
    {
        return code;
    }
}
