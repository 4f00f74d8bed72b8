package app.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.ble.callback.BluetoothEngineImpl;
import app.ble.callback.PairTask;
import common.Checks;

/**
 * The engine's bond manager. Bond operations are queued as PairTasks and run one at a time:
 * op 0 creates a bond, op 1 removes one. A task ends when the device's bond state changes
 * (refreshDevice), after which the next task runs.
 */
@SuppressLint("MissingPermission")
public final class BondHelper {
    public static final int OP_CREATE_BOND = 0;
    public static final int OP_REMOVE_BOND = 1;

    public final Object engine;
    /** Told about each device whose bond state changed (a DeviceChangeListener). */
    public Object listener;
    public final List<PairTask> tasks = new ArrayList<>();
    public PairTask runningTask;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BondHelper(BluetoothEngineImpl engine) {
        this.engine = engine;
        // Bond state changes reach refreshDevice through the engine's listeners.
        engine.addListener(new app.bluetooth.BluetoothCallbackAdapter(4, this));
    }

    /** Whether the device is bonded with this phone. */
    public static boolean isBonded(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Whether the device is bonded, either by its own state or in the adapter's bonded list. */
    public static boolean isPaired(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (isBonded(device)) {
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return false;
        }
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (bonded.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /** Queues a bond with the device. */
    public void createBond(BluetoothDevice device) {
        if (device != null) {
            addTask(new PairTask(this, OP_CREATE_BOND, device));
        }
    }

    /** Starts bonding now; false when the device is missing or the system refused. */
    public boolean startBond(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean started = device.createBond();
        Checks.log(3, "M8BluetoothPair", "startBond " + device.getAddress() + " : " + started);
        return started;
    }

    /** Removes the bond through the hidden BluetoothDevice.removeBond. */
    public boolean removeBond(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            Method method = BluetoothDevice.class.getMethod("removeBond");
            Object result = method.invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            Checks.log(5, "M8BluetoothPair", "removeBond failed: " + e);
            return false;
        }
    }

    /** Queues a task; it runs at once when no other task is running. */
    public synchronized void addTask(PairTask task) {
        if (task == null) {
            return;
        }
        tasks.add(task);
        if (runningTask == null) {
            handler.post(this::runNextTask);
        }
    }

    /** Ends the running task of a device whose bond state changed, then runs the next one. */
    public synchronized void refreshDevice(BluetoothDevice device) {
        if (device != null && runningTask != null && runningTask.mDevice != null
                && device.getAddress().equals(runningTask.mDevice.getAddress())) {
            runningTask = null;
            handler.post(this::runNextTask);
        }
    }

    private synchronized void runNextTask() {
        while (runningTask == null && !tasks.isEmpty()) {
            PairTask task = tasks.remove(0);
            boolean started = task.mOp == OP_REMOVE_BOND ? removeBond(task.mDevice) : startBond(task.mDevice);
            Checks.log(3, "M8BluetoothPair", "run " + task + " : " + started);
            if (started) {
                runningTask = task;
            }
        }
    }
}
