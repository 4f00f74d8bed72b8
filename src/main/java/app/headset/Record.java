/*
 * Mutable holder of a timestamp, a count and a byte flag.
 */
package app.headset;

public final class Record {
    public long timestamp;
    public int count;
    public byte flag;
}
