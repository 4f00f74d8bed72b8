/*
 * Holds one bond-helper operation: the owning BondHelper, an operation code and a target device,
 * all fixed at construction, with a toString that prints the code and device.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import app.util.BondHelper;

public final class PairTask {
    public final int mOp;
    public final BluetoothDevice mDevice;
    public final BondHelper owner;

    public PairTask(BondHelper bondHelper, int op, BluetoothDevice device) {
        this.owner = bondHelper;
        this.mOp = op;
        this.mDevice = device;
    }

    @Override
    public final String toString() {
        return "PairTask{mOp=" + this.mOp + ", mDevice=" + this.mDevice + '}';
    }
}
