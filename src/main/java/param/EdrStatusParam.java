/*
 * Carries the classic-link state as a parameter of one byte.
 */
package param;

import app.filter.Param;

/**
 * Classic-link state reported by the device: 0 disconnected, 1 connected.
 */
public class EdrStatusParam extends Param {
    public int status;

    public EdrStatusParam(int status) {
        this.status = status;
    }

    @Override
    public byte[] getParamData() {
        // Only the low eight bits of status are sent, so 256 would go out as 0.
        return new byte[]{(byte) status};
    }

    @Override
    public String toString() {
        return "EdrStatusParam{status=" + status + '}';
    }
}
