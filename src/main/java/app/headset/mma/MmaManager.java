/*
 * Combines several unrelated helpers in one class: each constructor stores a fixed type and fills
 * payload, helper and owner with that type's objects, and each method casts those fields the way
 * its type expects, so calling a method on the wrong kind of instance ends in a ClassCastException
 * or NullPointerException. The context constructor, reached through getInstance, builds the shared
 * engine in the static mmaService. The type 8 instance sends headset commands through its engine
 * asynchronously with a 2000 ms timeout, using the static executor. Type 10 runs a command thread
 * plus a work thread that postData feeds and stopDataHandler ends, and type 9 holds a one-shot
 * result behind a latch.
 */
package app.headset.mma;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.constraintlayout.solver.GoalRow;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import animatable.AnimatablePath;
import animatable.AnimatableValue;
import animation.PathAnimation;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import app.ble.callback.EngineTask;
import app.bluetooth.MmaCommandCallback;
import app.headset.FragmentCommandSender;
import app.headset3.SpatialAudioFragment;
import app.util.FragmentViewUtils;
import app.util2.HeadsetFeatures;
import bluetooth.EngineOptions;
import callback.CommandCallback;
import common.Checks;
import command.CommandFrame;
import app.util.SettingsCallbacks;
import compat.CheckedChangeListener;
import compat.IInvalidationService;
import content.Mask;
import app.dispatch2.ErrorLogger;
import dispatch.TwilightState;
import app.ble.callback.BluetoothEngineImpl;
import app.dispatch3.CommandThread;
import app.dispatch3.DataInfo;
import app.dispatch3.MessageHandlerThread;
import packet.BytePacket;
import packet.ReadCommandPacket;
import packet.IntArrayPacket;
import packet.IntPacket;
import protocol.BaseError;
import protocol.CommandBase;
import protocol.CommandWithResponse;
import solver.ConnectionManager;
import ble.HexUtil;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

// Multi-purpose holder: what payload, helper and owner contain depends on type.
public final class MmaManager implements IInvalidationService, CommandCallback {
    /**
     * Created lazily by getInstance with double-checked locking; volatile so a thread that sees it
     * non-null also sees the fully built manager.
     */
    public static volatile MmaManager instance;
    /**
     * The engine built by the type 0 constructor; each run of that constructor replaces it, and
     * MmaRegisterManager reads it right after forcing getInstance.
     */
    public static volatile BluetoothEngineImpl mmaService;
    public static MmaManager cachedManager;
    /**
     * Passed to every command send below, but only the type 8 constructor assigns it, replacing
     * any earlier value with a new SettingsCallbacks(8) on each construction.
     */
    public static SettingsCallbacks executor;

    /**
     * Records which constructor filled payload, helper and owner, and so which casts in the
     * methods will succeed; only toString branches on it.
     */
    public final int type;
    public Object payload;
    public Object helper;
    public Object owner;

    /**
     * For every type except 9, payload and helper become empty immutable lists and owner stays
     * null. For type 9, payload is a latch of count 1 that setResult releases, while helper (the
     * result) and owner start null.
     */
    public MmaManager(int type) {
        this.type = type;
        if (type != 9) {
            this.payload = Collections.emptyList();
            this.helper = Collections.emptyList();
            return;
        }
        // Released once a result has been set.
        this.payload = new CountDownLatch(1);
    }

    /**
     * Type 0. Owner must hold the context before getBluetoothPriority runs, because that method
     * reads shared preferences through owner; payload is the mutable device list that
     * getDeviceInfo scans.
     */
    public MmaManager(Context context) {
        this.type = 0;
        this.payload = new ArrayList<>();
        Checks.log(4, "M8MMAManager", "-MiuiMMAManager Create-");
        this.owner = context;
        EngineOptions builder = new EngineOptions(5);
        // Read from preferences with default 1 and handed to the engine as its communication way.
        int bluetoothPriority = getBluetoothPriority();
        builder.options.put("rcsp.comm.way", Integer.valueOf(bluetoothPriority));
        builder.options.put("rcsp.debug_voice_file", Boolean.TRUE);
        builder.options.put("rcsp.ble.virtualAddress", new byte[]{0, 0, 0, 0});
        builder.put(new LogCallback(), "rcsp.log.callback");
        builder.options.put("rcsp.log.level", 2);
        // In a freshly constructed object helper is null here, so a CallbackHolder bound to this
        // manager is created and then registered as the customized communication way.
        if ((CallbackHolder) this.helper == null) {
            this.helper = new CallbackHolder(this);
        }
        builder.put((CallbackHolder) this.helper, "rcsp.customized.comm.way");
        // The engine receives the application context rather than the caller's context.
        mmaService = new BluetoothEngineImpl(((Context) this.owner).getApplicationContext(), builder);
    }

    /**
     * Type 1: payload holds the location manager that getLastKnownLocation queries, and helper a
     * new TwilightState.
     */
    public MmaManager(Context context, LocationManager locationManager) {
        this.type = 1;
        this.helper = new TwilightState();
        this.owner = context;
        this.payload = locationManager;
    }

    /**
     * Type 2 leaves payload null, so toString on such an instance yields "[ ] null".
     */
    public MmaManager(GoalRow row, GoalRow otherRow) {
        this.type = 2;
        this.owner = row;
        this.helper = otherRow;
    }

    /**
     * Type 3: payload, helper and owner are exactly what getContentUri, getDescription and
     * getLinkUri return.
     */
    public MmaManager(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.type = 3;
        this.payload = uri;
        this.helper = clipDescription;
        this.owner = uri2;
    }

    /**
     * Type 4. The no-argument Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one, or Android throws.
     */
    public MmaManager(LifecycleOwner lifecycleOwner) {
        this.type = 4;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lifecycleOwner, "provider");
        this.payload = new LifecycleRegistry(lifecycleOwner);
        this.helper = new Handler();
    }

    /**
     * Type 6: values and labels are read as parallel arrays by onResponse, which looks up a device
     * value in values and shows the label at the same index.
     */
    public MmaManager(SpatialAudioFragment fragment, String[] values, String[] labels) {
        this.type = 6;
        this.owner = fragment;
        this.payload = values;
        this.helper = labels;
    }

    /**
     * Type 7: each element must be a Mask; for element i, payload gets a path animation and helper
     * an opacity animation at the same index i.
     */
    public MmaManager(List list) {
        this.type = 7;
        this.owner = list;
        this.payload = new ArrayList<>(list.size());
        this.helper = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            List list2 = (List) this.payload;
            AnimatablePath path = ((Mask) list.get(i)).path;
            list2.add(new PathAnimation(path.keyframes));
            AnimatableValue opacity = ((Mask) list.get(i)).opacity;
            ((List) this.helper).add(opacity.createAnimation());
        }
    }

    /**
     * Type 8: payload is the engine used by the command methods, and each construction resets the
     * shared static executor.
     */
    public MmaManager(BluetoothEngineImpl engine, FragmentCommandSender headsetHandler, BluetoothHeadsetService service) {
        this.type = 8;
        this.payload = engine;
        this.helper = headsetHandler;
        this.owner = service;
        executor = new SettingsCallbacks(8);
    }

    /**
     * Type 10: payload receives incoming device data (MmaRegisterManager.onServiceData calls its
     * handleData). Helper and owner are null in a new object, so the command thread is always
     * created and started first, and then the work thread.
     */
    public MmaManager(BluetoothEngineImpl engine, BluetoothDeviceInfo deviceInfo) {
        this.type = 10;
        this.payload = new CheckedChangeListener(10, this);
        if ((CommandThread) this.helper == null) {
            CommandThread commandThread = new CommandThread(this, engine, deviceInfo);
            this.helper = commandThread;
            commandThread.start();
            if ((MessageHandlerThread) this.owner == null) {
                this.owner = new MessageHandlerThread(this, "Work_Thread", 0);
            }
            ((MessageHandlerThread) this.owner).start();
        }
    }

    /**
     * Wraps the decoded bytes of value in one frame whose length counts those bytes plus 2; for
     * example, if decoding yields 2 bytes, length is 4.
     */
    public static CommandFrame[] buildDeviceConfigParameters(int type, String value) {
        Log.d("M8MmaCommandTools", FragmentViewUtils.newBuilderWithStrings("buildDeviceConfigParameters ", value, " ").append(value.length()).toString());
        byte[] data = HexUtil.toBytes(value);
        CommandFrame frame = new CommandFrame();
        frame.length = data.length + 2;
        frame.type = type;
        frame.data = data;
        return new CommandFrame[]{frame};
    }

    /**
     * The context passed by the first caller becomes the singleton's owner; contexts passed by
     * later callers are ignored.
     */
    public static MmaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MmaManager.class) {
                if (instance == null) {
                    instance = new MmaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Deliberately empty; the type 3 instance needs no permission step here.
     */
    @Override
    public final void requestPermission() {
    }

    @Override
    public final Uri getLinkUri() {
        return (Uri) this.owner;
    }

    @Override
    public final ClipDescription getDescription() {
        return (ClipDescription) this.helper;
    }

    @Override
    public final Object getInputContentInfo() {
        // Always null, unlike the three other type 3 getters, which return stored fields.
        return null;
    }

    @Override
    public final Uri getContentUri() {
        return (Uri) this.payload;
    }

    /**
     * For type 10: queues data as message what 2 on the work thread. After stopDataHandler has
     * cleared owner, the data is dropped silently.
     */
    public final void postData(DataInfo data) {
        MessageHandlerThread workerThread = (MessageHandlerThread) this.owner;
        if (workerThread != null) {
            // The handler is created lazily on the thread's own Looper; getLooper waits until the
            // started HandlerThread has prepared it.
            if (workerThread.handler == null) {
                workerThread.handler = new Handler(workerThread.getLooper(), workerThread);
            }
            Message message = workerThread.handler.obtainMessage();
            message.what = 2;
            message.obj = data;
            workerThread.handler.sendMessage(message);
        }
    }

    /**
     * For type 9: only the first call stores a result, because a latch that is already released
     * makes await(0) return true and later calls return without change. When owner holds a
     * collection, an EngineTask carrying the result is submitted to the common pool.
     */
    public final synchronized void setResult(Object result) {
        while (true) {
            boolean released;
            try {
                released = ((CountDownLatch) this.payload).await(0L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt during the zero-wait poll retries the poll rather than losing the
                // result.
                continue;
            }
            if (!released) {
                // The result is stored before countDown, so a thread released by the latch sees
                // it.
                this.helper = result;
                ((CountDownLatch) this.payload).countDown();
                if ((Collection) this.owner != null) {
                    ForkJoinPool.commonPool().execute(new EngineTask(20, this, result));
                }
            }
            return;
        }
    }

    @Override
    public final void onError(BluetoothDeviceExt device, BaseError error) {
        Log.d("M8HeadsetSoundFrg", "-soundEffects- GET onErrCode " + error);
    }

    /**
     * Sends opcode 8 with bytes {2, 2, flag}, where flag is 1 only for state 1 and 0 for any other
     * state; nothing is sent without an engine and a device.
     */
    public final void sendEnableFlag(BluetoothDeviceExt device, int state) {
        BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
        if (engine != null && device != null) {
            byte[] data = {2, 2, 0};
            if (state == 1) {
                data[2] = 1;
            } else {
                data[2] = 0;
            }
            BytePacket packet = new BytePacket(data);
            engine.sendCommandAsync(device, engine.executeCommand(device, 8, packet), 2000, new MmaCommandCallback(this, 0), executor);
        }
    }

    /**
     * For type 6: takes the last byte of the response and compares it as a decimal string against
     * values. For example, last byte 3 with values {"1","2","3"} selects index 2 and shows
     * labels[2]; a byte above 127 becomes negative, such as "-1", and matches nothing. Any
     * failure, such as a command that is not a CommandWithResponse, is only logged.
     */
    @Override
    public final void onResponse(BluetoothDeviceExt device, CommandBase command) {
        Log.d("M8HeadsetSoundFrg", "-soundEffects- GET onCommandResponse " + command);
        try {
            byte[] data = (byte[]) ((CommandWithResponse) command).getResponse().data;
            if (data != null && data.length > 0) {
                byte value = data[data.length - 1];
                int index = Arrays.asList((String[]) this.payload).indexOf(String.valueOf(value));
                Log.d("M8HeadsetSoundFrg", "-soundEffects- GET value " + (int) value + ", index = " + index);
                // The index is checked against labels as well, since values and labels can differ
                // in length.
                if (index >= 0 && index < ((String[]) this.helper).length) {
                    ((SpatialAudioFragment) this.owner).soundDropdown.setSelectedIndex(index);
                    ((SpatialAudioFragment) this.owner).soundDropdown.setRemindText(((String[]) this.helper)[index]);
                }
            }
        } catch (Exception e) {
            Log.e("M8HeadsetSoundFrg", "-soundEffects- GET error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Only valid when owner is a Context (type 0); returns 1 when no priority has been saved.
     */
    public final int getBluetoothPriority() {
        return ((Context) this.owner).getSharedPreferences("bluetooth_preference", 0).getInt("bluetoothPriority", 1);
    }

    /**
     * Sends opcode 243 asking for attribute ids: a model that HeadsetFeatures reports as supported
     * gets the nine-id list, which has 13 and 37 instead of 36; any other model gets the eight
     * default ids.
     */
    public final void requestFeatureSupport(BluetoothDeviceExt device, String model) {
        int[] attributes = {1, 2, 3, 4, 10, 11, 15, 36};
        int[] requested = HeadsetFeatures.isSupported(model) ? new int[]{1, 2, 3, 4, 10, 11, 15, 13, 37} : attributes;
        IntArrayPacket packet = new IntArrayPacket(requested);
        BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
        if (engine != null && device != null) {
            engine.sendCommandAsync(device, engine.executeCommand(device, 243, packet), 2000, new MmaCommandCallback(this, 2), executor);
        }
    }

    /**
     * For type 1: returns null when the provider is disabled, or when a call throws, for example
     * on missing location permission, in which case the exception is logged.
     */
    public final Location getLastKnownLocation(String provider) {
        try {
            if (((LocationManager) this.payload).isProviderEnabled(provider)) {
                return ((LocationManager) this.payload).getLastKnownLocation(provider);
            }
        } catch (Exception e) {
            Log.d("TwilightManager", "Failed to get last known location", e);
        }
        return null;
    }

    /**
     * For type 4: first runs any still-pending previous dispatch so events reach the registry in
     * order, then posts the new one at the front of the handler queue. Because each
     * DispatchRunnable handles its event at most once, the queued copy of an already-run runnable
     * does nothing.
     */
    public final void observeLifecycle(Lifecycle.Event event) {
        DispatchRunnable previous = (DispatchRunnable) this.owner;
        if (previous != null) {
            previous.run();
        }
        DispatchRunnable runnable = new DispatchRunnable((LifecycleRegistry) this.payload, event);
        this.owner = runnable;
        ((Handler) this.helper).postAtFrontOfQueue(runnable);
    }

    /**
     * Needs a Context in owner (type 0); FLAG_ACTIVITY_NEW_TASK lets the activity start from a
     * non-activity context such as the application context.
     */
    public final void startFirmwareUpdate(BluetoothDeviceExt device, String url, String message, String version) {
        Intent intent = new Intent((Context) this.owner, FirmwareUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
        intent.putExtra("URL", url);
        intent.putExtra("VERSION", version);
        intent.putExtra("MESSAGE", message);
        ((Context) this.owner).startActivity(intent);
    }

    /**
     * For type 10: quitSafely lets messages already due on the work thread finish, and clearing
     * owner and helper makes later postData calls drop their data and a second call do nothing.
     */
    public final void stopDataHandler() {
        Checks.log(5, "M8DataHandler", "-stopDataHandler release-");
        HandlerThread workerThread = (MessageHandlerThread) this.owner;
        if (workerThread != null) {
            workerThread.quitSafely();
            this.owner = null;
        }
        CommandThread commandThread = (CommandThread) this.helper;
        if (commandThread != null) {
            // The running flag is cleared and wakeUp is called while holding the command thread's
            // monitor.
            synchronized (commandThread) {
                Checks.log(5, "M8DataHandler", "-stopThread-");
                commandThread.running = false;
                commandThread.wakeUp();
            }
            this.helper = null;
        }
    }

    /**
     * Sends opcode 9 with an IntPacket of -1 under callback tag 5; it logs an error instead when
     * the engine or the device is missing.
     */
    public final void requestDeviceSettings(BluetoothDeviceExt device) {
        BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
        if (engine != null && device != null) {
            engine.sendCommandAsync(device, engine.executeCommand(device, 9, new IntPacket(-1)), 2000, new MmaCommandCallback(this, 5), executor);
            return;
        }
        Log.e("M8MmaCommandTools", "error " + (BluetoothEngineImpl) this.payload + " " + device);
    }

    /**
     * Opcode 2 with no packet under callback tag 6.
     */
    public final void queryTargetInfo(BluetoothDeviceExt device) {
        if ((BluetoothEngineImpl) this.payload != null && device != null) {
            Log.d("M8MmaCommandTools", "try to get target info");
            BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
            engine.sendCommandAsync(device, engine.executeCommand(device, 2, null), 2000, new MmaCommandCallback(this, 6), executor);
        }
    }

    @Override
    public final String toString() {
        // Only type 2 has its own text: nine strengths from payload inside brackets, followed by
        // the payload itself; other types use Object.toString.
        switch (this.type) {
            case 2: {
                ConnectionManager connectionManager = (ConnectionManager) this.payload;
                String str = "[ ";
                if (connectionManager != null) {
                    for (int i = 0; i < 9; i++) {
                        str = new StringBuilder(str).append(((ConnectionManager) this.payload).strengths[i]).append(" ").toString();
                    }
                }
                return str + "] " + ((ConnectionManager) this.payload);
            }
            default:
                return super.toString();
        }
    }

    /**
     * ancLevel is passed unchanged as frame type 11 inside opcode 242, under callback tag 7.
     */
    public final void trySetAncLevel(BluetoothDeviceExt device, String ancLevel) {
        if ((BluetoothEngineImpl) this.payload != null && device != null) {
            Log.d("M8MmaCommandTools", "tryToSetAncLevel ancLevel= " + ancLevel);
            CommandFrame[] frames = buildDeviceConfigParameters(11, ancLevel);
            BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
            engine.sendCommandAsync(device, engine.executeCommand(device, 242, new ReadCommandPacket(frames)), 2000, new MmaCommandCallback(this, 7), executor);
        }
    }

    public final void trySetAncMode(BluetoothDeviceExt device, int mode) {
        if ((BluetoothEngineImpl) this.payload != null && device != null) {
            Log.d("M8MmaCommandTools", "tryToSetAncMode mode= " + mode);
            // Only the low byte of mode is sent; for example, mode 258 becomes 2.
            BytePacket packet = new BytePacket(new byte[]{2, 4, (byte) (mode & 0xff)});
            BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
            engine.sendCommandAsync(device, engine.executeCommand(device, 8, packet), 2000, new MmaCommandCallback(this, 8), executor);
        }
    }

    /**
     * Left-pads the decimal value to at least four characters, so 12 becomes "0012" while 12345
     * stays as is, and sends it as frame type 9 in opcode 242. Any exception while building the
     * frame is logged and nothing is sent.
     */
    public final void trySetFindDevice(BluetoothDeviceExt device, int value) {
        if ((BluetoothEngineImpl) this.payload != null && device != null) {
            try {
                StringBuilder builder = new StringBuilder(Integer.toString(value));
                while (builder.length() < 4) {
                    builder.insert(0, "0");
                }
                Log.d("M8MmaCommandTools", "tryToSetFindDevice send key config: " + builder);
                CommandFrame[] frames = buildDeviceConfigParameters(9, builder.toString());
                BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
                engine.sendCommandAsync(device, engine.executeCommand(device, 242, new ReadCommandPacket(frames)), 2000, new MmaCommandCallback(this, 9), executor);
            } catch (Exception e) {
                ErrorLogger.log("tryToSetFindDevice transform config false: ", e, "M8MmaCommandTools");
            }
        }
    }

    /**
     * Key 1 selects frame type 10 and any other key selects type 2. The hex form of config is
     * padded to an even length, so 0x1A3 gives "1a3" and then "01a3", before it is sent in opcode
     * 242 under callback tag 10.
     */
    public final void setKeyFunction(BluetoothDeviceExt device, int key, int config) {
        if ((BluetoothEngineImpl) this.payload != null && device != null) {
            int useDefaultType = 1;
            if (key == 1) {
                useDefaultType = 0;
            }
            try {
                String hex = Integer.toHexString(config);
                if (hex.length() % 2 != 0) {
                    hex = "0".concat(hex);
                }
                Log.d("M8MmaCommandTools", "tryToSetFunKeyMap send key config: " + hex);
                CommandFrame[] frames = useDefaultType != 0 ? buildDeviceConfigParameters(2, hex) : buildDeviceConfigParameters(10, hex);
                BluetoothEngineImpl engine = (BluetoothEngineImpl) this.payload;
                engine.sendCommandAsync(device, engine.executeCommand(device, 242, new ReadCommandPacket(frames)), 2000, new MmaCommandCallback(this, 10), executor);
            } catch (Exception e) {
                ErrorLogger.log("tryToSetFunKeyMap transform config false: ", e, "M8MmaCommandTools");
            }
        }
    }
    /** The connected MMA device of device (type 0 keeps them in payload), or null. */
    public final BluetoothDeviceExt getDeviceInfo(android.bluetooth.BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        for (Object ext : (List) this.payload) {
            // Addresses are compared ignoring case.
            if (device.getAddress().equalsIgnoreCase(((BluetoothDeviceExt) ext).getAddress())) {
                return (BluetoothDeviceExt) ext;
            }
        }
        return null;
    }

    /**
     * Reads the device config back (opcode 243 with the default attributes), so the stored key
     * map, ANC and switch states are pushed to the listeners again.
     */
    public final void queryKeyConfig(BluetoothDeviceExt device) {
        requestFeatureSupport(device, null);
    }

    /**
     * Hands one lifecycle event to the registry once, however often it is run (type 4).
     */
    static final class DispatchRunnable implements Runnable {
        private final LifecycleRegistry registry;
        private final Lifecycle.Event event;
        private boolean wasExecuted;

        DispatchRunnable(LifecycleRegistry registry, Lifecycle.Event event) {
            this.registry = registry;
            this.event = event;
        }

        @Override
        public void run() {
            // The flag turns the second of the two calls, the direct one in observeLifecycle and
            // the queued one, into a no-op.
            if (!this.wasExecuted) {
                this.registry.handleLifecycleEvent(this.event);
                this.wasExecuted = true;
            }
        }
    }
}
