package param;

import app.filter.Param;

/**
 * Channel the app uses (0 SPP, 1 BLE) and whether the notice is for a mandatory update.
 */
public class CommunicationWayParam extends Param {
    public int way;
    public int flag;

    public CommunicationWayParam(int way, int flag) {
        this.way = way;
        this.flag = flag;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) way, (byte) flag};
    }

    @Override
    public String toString() {
        return "CommunicationWayParam{way=" + way + ", flag=" + flag + '}';
    }
}
