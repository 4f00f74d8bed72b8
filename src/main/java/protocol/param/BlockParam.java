package protocol.param;

import packet.BytePacket;

/**
 * One block of the update file.
 */
public class BlockParam extends BytePacket {
    public BlockParam() {
        super(null);
    }
}
