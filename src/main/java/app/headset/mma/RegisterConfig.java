/*
 * One registration of a Bluetooth device for a service role, with vendor and product ids and the
 * callback that MmaRegisterManager notifies. Entries are matched by device address and role, and
 * active decides whether role 7 data reaches the callback.
 */
package app.headset.mma;

import android.bluetooth.BluetoothDevice;

import app.connect.ConnectCallback;

public final class RegisterConfig {
    public BluetoothDevice device;
    /**
     * False after the no-argument constructor; true after the full constructor; set false by
     * unregister.
     */
    public boolean active;
    public int vendorId;
    public int productId;
    public int serviceRoleType;
    public ConnectCallback callback;

    public RegisterConfig() {
    }

    /** An active registration of device for serviceRoleType. */
    public RegisterConfig(BluetoothDevice device, int vendorId, int productId, int serviceRoleType, ConnectCallback callback) {
        this.device = device;
        this.vendorId = vendorId;
        this.productId = productId;
        this.serviceRoleType = serviceRoleType;
        this.callback = callback;
        this.active = true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("device = ");
        sb.append(this.device);
        sb.append("\nvid = ");
        sb.append(this.vendorId);
        sb.append("\npid = ");
        sb.append(this.productId);
        sb.append("\nserviceRoleType = ");
        sb.append(this.serviceRoleType);
        sb.append("\nactive = ");
        sb.append(this.active);
        return sb.toString();
    }
}
