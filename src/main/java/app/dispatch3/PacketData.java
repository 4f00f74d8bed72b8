/*
 * Wraps a BasePacket as an OutgoingPacket, handing type, id and sequence to the superclass and
 * supplying the packet's paramData as the bytes to send.
 */
package app.dispatch3;

import packet.OutgoingPacket;
import protocol.BasePacket;

public final class PacketData extends OutgoingPacket {
    public final BasePacket basePacket;

    public PacketData(int type, int id, int sequence, BasePacket basePacket) {
        super(type, id, sequence);
        this.basePacket = basePacket;
    }

    @Override
    public final byte[] getBytes() {
        return this.basePacket.paramData;
    }
}
