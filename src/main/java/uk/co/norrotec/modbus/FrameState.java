/*
 * Stages of frame parsing. copyValues returns a new array of the constants on each call.
 */
package uk.co.norrotec.modbus;

enum FrameState
{
    start, inBody, crRead, done;

    public static FrameState[] copyValues()
    {
        return values().clone();
    }
}
