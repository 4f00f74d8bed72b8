package protocol.param;

import packet.BytePacket;

/**
 * Part of the update file that the device asked to check before the update.
 */
public class UpdateFileFlagParam extends BytePacket {
    public UpdateFileFlagParam() {
        super(null);
    }
}
