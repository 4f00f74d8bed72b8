package app.filter;

/**
 * Parameter block of a command: the bytes that follow the sequence number in its frame.
 */
public abstract class Param {
    /** Bytes of this parameter as sent in the frame; never null. */
    public abstract byte[] getParamData();
}
