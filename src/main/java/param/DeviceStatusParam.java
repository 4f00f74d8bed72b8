package param;

import app.filter.Param;

/**
 * Empty parameter of the device-status query.
 */
public class DeviceStatusParam extends Param {
    @Override
    public byte[] getParamData() {
        return new byte[0];
    }
}
