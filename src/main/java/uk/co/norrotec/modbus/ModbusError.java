/*
 * Checked configuration error: a register map or a register set that cannot be applied, such as
 * overlapping registers or an address outside every range. Protocol errors are ModbusException.
 */
package uk.co.norrotec.modbus;

public class ModbusError extends Exception
{
    public ModbusError(String msg)
    {
        super(msg);
    }

    /**
     * The message code (e.g. "M010") is not kept; only the text is shown.
     */
    public ModbusError(String code, String msg)
    {
        super(msg);
    }
}
