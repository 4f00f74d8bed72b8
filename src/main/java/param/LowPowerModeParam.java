/*
 * Carries the low-power state as a parameter of one byte.
 */
package param;

import app.filter.Param;

/**
 * Low-power state reported by the device: 0 entering, 1 leaving.
 */
public class LowPowerModeParam extends Param {
    public int mode;

    public LowPowerModeParam(int mode) {
        this.mode = mode;
    }

    @Override
    public byte[] getParamData() {
        // Only the low eight bits of mode are sent, so 257 would go out as 1.
        return new byte[]{(byte) mode};
    }

    @Override
    public String toString() {
        return "LowPowerModeParam{mode=" + mode + '}';
    }
}
