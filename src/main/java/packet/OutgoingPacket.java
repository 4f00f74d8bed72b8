package packet;

/**
 * A packet to send: its type, id and sequence number, and the bytes a subclass supplies.
 */
public abstract class OutgoingPacket {
    public final int type;
    public final int id;
    public final int sequence;

    protected OutgoingPacket(int type, int id, int sequence) {
        this.type = type;
        this.id = id;
        this.sequence = sequence;
    }

    /** The payload bytes of the packet. */
    public abstract byte[] getBytes();
}
