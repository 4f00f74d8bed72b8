/*
 * Mutable pair of a byte array and an int code.
 */
package app.headset;

public final class PayloadBlock {
    public byte[] payload;
    public int code;
}
