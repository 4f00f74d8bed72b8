/*
 * Holds a status and start and end times as ints, and toString renders them on one line; unlike
 * its neighbours it is not parcelable.
 */
package device.model;

import app.util.FragmentViewUtils;

public final class NightMode {
    public int endTime;
    public int startTime;
    public int status;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("NightMode{status='");
        sb.append(this.status);
        sb.append("', startTime='");
        sb.append(this.startTime);
        sb.append("', endTime=");
        return FragmentViewUtils.appendIntAndChar(sb, this.endTime, '}');
    }
}
