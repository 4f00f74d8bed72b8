package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for a pair of true-wireless earbuds and their charging case, as the phone's Bluetooth
 * stack sees them. It keeps the buds' own state (battery and charging of each bud and the case,
 * in-ear and in-case, noise mode and level, device-config items such as the key map, firmware
 * version, ids and feature bits, head tracking, the fit of each ear tip) and speaks both of the
 * app's device channels from that state:
 * <ul>
 *   <li>hands-free vendor AT events: {@code +XIAOMI} reports (company id 911) delivered as the
 *       system's ACTION_VENDOR_SPECIFIC_HEADSET_EVENT broadcast: the settings report
 *       ({@code FF 01020101 ...}: id, feature bits, in-ear/in-case flags, noise mode) and the
 *       battery report ({@code FF 01020102 ...}: the fast-connect advertising service data); the
 *       app's gyro switch sent as a result code turns head tracking on or off, which the buds
 *       confirm with their gyro report ({@code FF 01020103 ...});</li>
 *   <li>the RFCOMM command link: every socket the app opens to this address
 *       ({@link ShadowEarbudLink}) is served by a thread that parses the command frames the app
 *       writes ({@code FE DC BA | flags | opcode | length(2) | [status] | sn | data | EF}),
 *       answers each get from the state and changes the state on each set, once the app passed
 *       the link's handshake: the buds answer its challenge (opcode 0x50) with
 *       {@link ShadowBluetoothAuth}'s function under {@link #linkKey}, challenge it in turn and
 *       send the result (0x51). They also take a firmware update on it (0xE1..0xE6, see that
 *       section): they check the image offered, ask for it block by block, check it whole and
 *       restart into it.</li>
 * </ul>
 * Buds that the phone reaches over LE serve the same command link over BLE GATT ({@link #serveGatt}).
 * User actions ({@link #wear}, {@link #takeOut}, {@link #putInCase}, {@link #setBattery}...)
 * change the state and send the AT report the buds send on such a change.
 */
public final class Earbud {
    public enum Bud { LEFT, RIGHT }

    /** Company id of the vendor AT reports. */
    public static final int COMPANY_ID = 911;
    private static final Map<String, Earbud> PAIRED = new ConcurrentHashMap<>();

    public final BluetoothDevice device;
    public final String name;
    /** The id the buds report: six hex digits of class code, then the short id (two or four). */
    public final String modelId;
    public int vendorId;
    public int productId;
    public int colorType;
    /** Firmware version, one digit per nibble: 0x1203 is 1.2.0.3. */
    public int firmwareVersion = 0x1203;
    /** Settings-report version byte. */
    public int reportVersion = 1;
    /** The three feature bytes of the settings report. */
    public final byte[] features = new byte[3];

    public int leftBattery = 80;
    public int rightBattery = 75;
    /** -1: the buds report the case as unknown (255). */
    public int caseBattery = 50;
    public boolean leftCharging;
    public boolean rightCharging;
    public boolean caseCharging;
    public boolean leftInEar = true;
    public boolean rightInEar = true;
    public boolean leftInCase;
    public boolean rightInCase;
    /** 0 off, 1 noise cancelling, 2 transparency. */
    public int ancMode;
    public boolean inEarDetection = true;
    public int hotWord;
    /** Device-config items (0xF2 set / 0xF3 get) by type. */
    public final Map<Integer, byte[]> config = new TreeMap<>();
    /** Command frames the app wrote on the RFCOMM link, as parsed. */
    public final List<Frame> received = new CopyOnWriteArrayList<>();
    /** Whether the buds take a command link (RFCOMM) now; false while they refuse it (busy). */
    public volatile boolean acceptsLink = true;
    /** Whether the hands-free and audio links are up. */
    public volatile boolean connected;
    /** Result codes the app sent to the buds on the hands-free link (+XIAOMI arguments). */
    public final List<String> resultCodes = new CopyOnWriteArrayList<>();
    /** The link key the buds answer and check challenges with (the stand-in library's by default). */
    public byte[] linkKey = ShadowBluetoothAuth.KEY;
    /** Whether the app passed the buds' challenge on the current link; until then they take no command. */
    public volatile boolean authenticated;
    private byte[] challenge;
    private int nextSn;
    private volatile OutputStream linkOut;
    /** The socket of the command link the buds serve now (null once they dropped it). */
    private volatile BluetoothSocket linkSocket;
    private volatile Thread linkThread;

    /** The phone (test application) these earbuds were paired with. */
    private final Application phone = RuntimeEnvironment.getApplication();

    private Earbud(BluetoothDevice device, String name, String modelId) {
        this.device = device;
        this.name = name;
        this.modelId = modelId;
        config.put(AUTO_ANSWER, new byte[] {0});
        config.put(DUAL_CONNECTION, new byte[] {0});
    }

    /** Pairs new earbuds with the phone: a bonded device with this address and name. */
    public static Earbud pair(String address, String name, String modelId, int vendorId, int productId, int colorType) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return attach(device, modelId, vendorId, productId, colorType);
    }

    /** The phone forgets the buds: the bond goes, then their links drop. */
    void unpair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.remove(device);
        shadowOf(adapter).setBondedDevices(bonded);
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
        disconnect();
    }

    /** Makes an existing (bonded) device these earbuds: from now on the stack reaches them. */
    public static Earbud attach(BluetoothDevice device, String modelId, int vendorId, int productId, int colorType) {
        Earbud earbud = new Earbud(device, device.getName(), modelId);
        earbud.vendorId = vendorId;
        earbud.productId = productId;
        earbud.colorType = colorType;
        PAIRED.put(device.getAddress(), earbud);
        return earbud;
    }

    /** The earbuds paired with this phone under this address, or null. */
    public static Earbud at(String address) {
        Earbud earbud = PAIRED.get(address);
        return earbud != null && earbud.phone == RuntimeEnvironment.getApplication() ? earbud : null;
    }

    static List<Earbud> all() {
        List<Earbud> list = new ArrayList<>();
        for (Earbud earbud : PAIRED.values()) {
            if (earbud.phone == RuntimeEnvironment.getApplication()) {
                list.add(earbud);
            }
        }
        return list;
    }

    public Earbud features(int byte0, int byte1, int byte2) {
        features[0] = (byte) byte0;
        features[1] = (byte) byte1;
        features[2] = (byte) byte2;
        return this;
    }

    // ---- the hands-free link -------------------------------------------------------------

    /** The buds come out of the case: the hands-free and audio links connect. */
    public Earbud connect() {
        shadowOf(device).setConnected(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        connected = true;
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        broadcast(headsetState(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING));
        return this;
    }

    /** The links drop (the buds went out of range or were switched off). */
    public Earbud disconnect() {
        shadowOf(device).setConnected(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        connected = false;
        broadcast(headsetState(BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED));
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return this;
    }

    private Intent headsetState(int state, int previous) {
        return new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    /** Sends the full settings report: id, feature bits, in-ear/in-case flags and noise mode. */
    public Earbud reportSettings() {
        return sendAt(settingsReport(idItem(), tlv(1, features), tlv(10, wearFlags()), tlv(11, ancMode)));
    }

    /** Sends the battery report (left, right, case, bit 7 charging). */
    public Earbud reportBattery() {
        byte[] block = new byte[15];
        block[12] = (byte) level(rightBattery, rightCharging);
        block[13] = (byte) level(leftBattery, leftCharging);
        block[14] = (byte) level(caseBattery, caseCharging);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(1 + 2 + block.length);
        adv.write(0x16);
        adv.write(0x2D);
        adv.write(0xFD);
        adv.write(block, 0, block.length);
        byte[] payload = adv.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(new byte[] {1, 2, 1, 2}, 0, 4);
        frame.write(payload.length + 1);
        frame.write(1);
        frame.write(payload, 0, payload.length);
        frame.write(0xFF);
        return sendAt(hex(frame.toByteArray()));
    }

    /** Sends one +XIAOMI report as the system delivers it to the app. */
    public Earbud sendAt(String argument) {
        Intent intent = new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + COMPANY_ID)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XIAOMI")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, BluetoothHeadset.AT_CMD_TYPE_SET)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {argument})
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        broadcast(intent);
        return this;
    }

    // ---- head tracking ---------------------------------------------------------------------

    /** Whether the buds' gyro (head tracking) is on. */
    public boolean headTracking;

    /**
     * A result code the app sent on the hands-free link, kept in {@link #resultCodes}. The gyro
     * switch ({@code +XIAOMI} FF 01020103 02 05 on/off FF) turns head tracking on or off, and the
     * buds then report their gyro state.
     */
    void takeResultCode(String command, String argument) {
        resultCodes.add(command + "=" + argument);
        if ("+XIAOMI".equals(command) && argument.matches("FF0102010302050[01]FF")) {
            headTracking = argument.charAt(15) == '1';
            new Handler(Looper.getMainLooper()).post(this::reportHeadTracking);
        }
    }

    /** Sends the gyro report: FF 01020103 02 05, then 01 (on) or 00 (off), then FF. */
    private Earbud reportHeadTracking() {
        return sendAt(hex(new byte[] {(byte) 0xFF, 1, 2, 1, 3, 2, 5, (byte) (headTracking ? 1 : 0), (byte) 0xFF}));
    }

    // ---- what a user does with the buds --------------------------------------------------

    /** The bud goes into an ear. */
    public Earbud wear(Bud bud) {
        setPlace(bud, true, false);
        return sendAt(settingsReport(tlv(10, wearFlags())));
    }

    /** The bud is out of the ear and out of the case (in a hand, on a table...). */
    public Earbud takeOut(Bud bud) {
        setPlace(bud, false, false);
        return sendAt(settingsReport(tlv(10, wearFlags())));
    }

    /** The bud goes into the case, which charges it. */
    public Earbud putInCase(Bud bud) {
        setPlace(bud, false, true);
        if (bud == Bud.LEFT) {
            leftCharging = true;
        } else {
            rightCharging = true;
        }
        sendAt(settingsReport(tlv(10, wearFlags())));
        return reportBattery();
    }

    public Earbud setBattery(int left, int right, int caseLevel) {
        leftBattery = left;
        rightBattery = right;
        caseBattery = caseLevel;
        return reportBattery();
    }

    /** The case is plugged in (or unplugged). */
    public Earbud chargeCase(boolean charging) {
        caseCharging = charging;
        return reportBattery();
    }

    /** The noise mode is switched on the buds themselves (long press). */
    public Earbud switchNoiseMode(int mode) {
        ancMode = mode;
        // the noise level item (mode, level): the level kept for that mode, else 0; told on the link
        byte[] level = config.get(11);
        config.put(11, new byte[] {(byte) mode, level != null && level.length == 2 && level[0] == mode ? level[1] : 0});
        OutputStream toApp = linkOut;
        if (toApp != null && authenticated) {
            write(toApp, encode(1, false, 0, 0xF4, 0, nextSn++ & 0xff, item(11)));
        }
        return sendAt(settingsReport(tlv(11, mode)));
    }

    private void setPlace(Bud bud, boolean inEar, boolean inCase) {
        if (bud == Bud.LEFT) {
            leftInEar = inEar;
            leftInCase = inCase;
            if (!inCase) {
                leftCharging = false;
            }
        } else {
            rightInEar = inEar;
            rightInCase = inCase;
            if (!inCase) {
                rightCharging = false;
            }
        }
    }

    // ---- report building -----------------------------------------------------------------

    /** In-ear / in-case bits: 0x08 left in ear, 0x02 left in case, 0x04 right in ear, 0x01 right in case. */
    public int wearFlags() {
        return (leftInEar ? 0x08 : 0) | (leftInCase ? 0x02 : 0) | (rightInEar ? 0x04 : 0) | (rightInCase ? 0x01 : 0);
    }

    private byte[] idItem() {
        int classCode = Integer.parseInt(modelId.substring(0, 6), 16);
        int shortId = Integer.parseInt(modelId.substring(6), 16);
        return tlv(2, new byte[] {(byte) reportVersion, (byte) (classCode >> 16), (byte) (classCode >> 8), (byte) classCode,
                (byte) shortId, (byte) (shortId >> 8)});
    }

    private static byte[] tlv(int type, int value) {
        return tlv(type, new byte[] {(byte) value});
    }

    /** One report item: length (type plus value), type, value. */
    private static byte[] tlv(int type, byte[] value) {
        byte[] item = new byte[value.length + 2];
        item[0] = (byte) (value.length + 1);
        item[1] = (byte) type;
        System.arraycopy(value, 0, item, 2, value.length);
        return item;
    }

    /** FF 01020101, then the count of the bytes that follow it, 00 and the items, then FF. */
    private static String settingsReport(byte[]... items) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] item : items) {
            body.write(item, 0, item.length);
        }
        byte[] data = body.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(new byte[] {1, 2, 1, 1}, 0, 4);
        frame.write(data.length + 1);
        frame.write(0);
        frame.write(data, 0, data.length);
        frame.write(0xFF);
        return hex(frame.toByteArray());
    }

    private static int level(int percent, boolean charging) {
        return percent < 0 ? 255 : (percent & 0x7F) | (charging ? 0x80 : 0);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- press keys and device settings (config items) ------------------------------------

    /**
     * Config item 2, the key map (its layout is the model's, so a test sets it): for each press its
     * id (4 single, 1 double, 2 triple, 3 long), then the left and the right bud's action (1 noise
     * control, 2 play/pause, 3 next, 4 previous, 5 assistant, 8 none; for the long press 0 none,
     * 6 noise control).
     */
    public static final int KEY_MAP = 2;
    /** Config item 3, answering calls when a bud goes into an ear (0 off, 1 on). */
    public static final int AUTO_ANSWER = 3;
    /** Config item 4, connection to two phones at once (0 off, 1 on). */
    public static final int DUAL_CONNECTION = 4;

    /** A key set (press id, left action, right action; FF keeps that bud's action) changes that press. */
    private void setKey(byte[] set) {
        byte[] map = config.get(KEY_MAP).clone();
        for (int i = 0; i + 2 < map.length; i += 3) {
            if (map[i] == set[0]) {
                for (int bud = 1; bud <= 2; bud++) {
                    if ((set[bud] & 0xff) != 0xFF) {
                        map[i + bud] = set[bud];
                    }
                }
            }
        }
        config.put(KEY_MAP, map);
    }

    // ---- the RFCOMM command link -----------------------------------------------------------

    /** One command-link frame. */
    public static final class Frame {
        /** 1 command, 0 reply. */
        public int type;
        public boolean wantsReply;
        public int targetApp;
        public int opCode;
        public int status;
        public int sn;
        public byte[] data;

        @Override
        public String toString() {
            return (type == 1 ? "cmd" : "reply") + " op=0x" + Integer.toHexString(opCode) + " sn=" + sn + " data=" + hex(data);
        }
    }

    /** Serves a socket the app opened to these buds (called by {@link ShadowEarbudLink}). */
    void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket link = shadowOf(socket);
        InputStream fromApp = link.getOutputStreamSink();
        OutputStream toApp = link.getInputStreamFeeder();
        linkOut = toApp;
        authenticated = false;
        Thread thread = new Thread(() -> run(socket, fromApp, toApp), "earbud-link-" + device.getAddress());
        thread.setDaemon(true);
        linkSocket = socket;
        linkThread = thread;
        thread.start();
    }

    private void run(BluetoothSocket socket, InputStream fromApp, OutputStream toApp) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int n;
            try {
                n = fromApp.read(buffer);
            } catch (IOException e) {
                // The app's writing thread ended; the link lives on while the socket is connected
                // and the buds keep it (a reboot drops it: this thread ends, and the app's reads fail).
                if (!socket.isConnected() || linkSocket != socket) {
                    return;
                }
                sleep();
                continue;
            }
            if (n < 0) {
                return;
            }
            pending.write(buffer, 0, n);
            byte[] rest = handleFrames(pending.toByteArray(), toApp);
            pending.reset();
            pending.write(rest, 0, rest.length);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the BLE GATT command link ---------------------------------------------------------

    /** The buds' GATT service of the command link and its write and notify characteristics (the auth pair). */
    private static final UUID GATT_SERVICE = UUID.fromString("0000af00-0000-1000-8000-00805f9b34fb");
    private static final UUID GATT_WRITE = UUID.fromString("0000af07-0000-1000-8000-00805f9b34fb");
    private static final UUID GATT_NOTIFY = UUID.fromString("0000af08-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private volatile ExecutorService gattLink;
    private volatile OutputStream gattOut;
    private final ByteArrayOutputStream gattPending = new ByteArrayOutputStream();

    /**
     * Serves a GATT connection the app opened to these buds (called by {@link ShadowEarbudLink}):
     * they offer their service, accept the connection, and take the frames of the RFCOMM link,
     * handshake first, in the chunks the app writes to the write characteristic; each answer goes
     * back as one notification of the notify characteristic once the app enabled its notifications.
     */
    void serveGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(GATT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(GATT_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GATT_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(config);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt stack = shadowOf(gatt);
        stack.addDiscoverableService(service);
        stack.allowCharacteristicNotification(notify);
        gattOut = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] frame, int offset, int length) {
                if (Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    byte[] value = Arrays.copyOfRange(frame, offset, offset + length);
                    notify.setValue(value);
                    stack.getGattCallback().onCharacteristicChanged(gatt, notify, value);
                }
            }
        };
        linkOut = gattOut;
        authenticated = false;
        gattPending.reset();
        ExecutorService old = gattLink;
        if (old != null) {
            old.shutdown();
        }
        gattLink = Executors.newSingleThreadExecutor(run -> {
            Thread thread = new Thread(run, "earbud-gatt-" + device.getAddress());
            thread.setDaemon(true);
            return thread;
        });
        new Handler(Looper.getMainLooper()).post(() -> stack.notifyConnection(device.getAddress()));
    }

    /** Bytes the app wrote to a characteristic of the buds' GATT service (called by {@link ShadowEarbudGatt}). */
    void takeGattWrite(UUID characteristic, byte[] value) {
        OutputStream toApp = gattOut;
        if (GATT_WRITE.equals(characteristic)) {
            gattLink.execute(() -> {
                gattPending.write(value, 0, value.length);
                byte[] rest = handleFrames(gattPending.toByteArray(), toApp);
                gattPending.reset();
                gattPending.write(rest, 0, rest.length);
            });
        }
    }

    /** Parses every complete frame, answers it, and returns the bytes of an incomplete tail. */
    private byte[] handleFrames(byte[] bytes, OutputStream toApp) {
        int pos = 0;
        while (true) {
            while (pos < bytes.length && (bytes[pos] & 0xff) != 0xFE) {
                pos++;
            }
            if (pos + 8 > bytes.length) {
                return Arrays.copyOfRange(bytes, pos, bytes.length);
            }
            if ((bytes[pos + 1] & 0xff) != 0xDC || (bytes[pos + 2] & 0xff) != 0xBA) {
                pos++;
                continue;
            }
            int flags = bytes[pos + 3] & 0xff;
            int length = ((bytes[pos + 5] & 0xff) << 8) | (bytes[pos + 6] & 0xff);
            int end = pos + 7 + length;
            if (end >= bytes.length) {
                return Arrays.copyOfRange(bytes, pos, bytes.length);
            }
            if ((bytes[end] & 0xff) != 0xEF) {
                pos++;
                continue;
            }
            Frame frame = new Frame();
            frame.type = flags >> 7 & 1;
            frame.wantsReply = (flags & 0x40) != 0;
            frame.targetApp = flags & 0x0f;
            frame.opCode = bytes[pos + 4] & 0xff;
            int body = pos + 7;
            if (frame.type == 0) {
                frame.status = bytes[body++] & 0xff;
            }
            frame.sn = bytes[body++] & 0xff;
            frame.data = Arrays.copyOfRange(bytes, body, end);
            received.add(frame);
            if (frame.type == 1) {
                answer(frame, toApp);
            } else if (frame.opCode == 0x50) {
                checkAnswer(frame, toApp);
            }
            pos = end + 1;
        }
    }

    private void answer(Frame command, OutputStream toApp) {
        int status = 0;
        byte[] reply = new byte[0];
        byte[] notice = null;
        if (command.opCode == 0x50) {
            // the app's challenge (version, challenge): answered, then the buds challenge the app
            write(toApp, encode(0, false, command.targetApp, 0x50, 0, command.sn,
                    concat(new byte[] {1}, ShadowBluetoothAuth.answer(linkKey, Arrays.copyOfRange(command.data, 1, command.data.length)))));
            challenge = ShadowBluetoothAuth.challenge();
            write(toApp, encode(1, true, 0, 0x50, 0, nextSn++ & 0xff, concat(new byte[] {1}, challenge)));
            return;
        }
        if (!authenticated) {
            return;
        }
        synchronized (this) {
            switch (command.opCode) {
                case 0x02:
                    reply = targetInfo(command.data);
                    break;
                case 0x08:
                    applySwitches(command.data);
                    break;
                case 0x09:
                    reply = runInfo(command.data);
                    break;
                case 0xF2:
                    // the buds ring (or stop) and tell the app their find state
                    List<Integer> set = applyConfig(command.data);
                    notice = set.contains(9) ? item(9) : null;
                    if (set.contains(FIT_CHECK)) {
                        notice = fitCheck();
                    }
                    break;
                case 0xF3:
                    reply = readConfig(command.data);
                    break;
                case 0xE1:
                case 0xE2:
                case 0xE3:
                case 0xE4:
                case 0xE5:
                case 0xE6:
                    reply = update(command.opCode, command.data);
                    status = reply == null ? 1 : 0;
                    reply = reply == null ? new byte[0] : reply;
                    break;
                default:
                    status = 1;
                    break;
            }
        }
        if (command.wantsReply) {
            write(toApp, encode(0, false, command.targetApp, command.opCode, status, command.sn, reply));
        }
        if (notice != null) {
            write(toApp, encode(1, false, 0, 0xF4, 0, nextSn++ & 0xff, notice));
        }
    }

    /** One stored config item as the buds send it: length (type and value), type (two bytes), value. */
    private byte[] item(int type) {
        byte[] value = config.get(type);
        byte[] item = new byte[value.length + 3];
        item[0] = (byte) (value.length + 2);
        item[1] = (byte) (type >> 8);
        item[2] = (byte) type;
        System.arraycopy(value, 0, item, 3, value.length);
        return item;
    }

    // ---- the fit check ------------------------------------------------------------------

    /** Config type of the fit check: the app sets 01 to start it; the result is reported under it. */
    private static final int FIT_CHECK = 6;
    public static final int FIT_POOR = 1;
    public static final int FIT_GOOD = 2;
    /** Fit of each bud's ear tip, as the fit check measures it: {@link #FIT_POOR} or {@link #FIT_GOOD}. */
    public int leftFit = FIT_GOOD;
    public int rightFit = FIT_GOOD;

    /**
     * A started fit check measures each bud's fit, keeps it as the item's value (left, right) and
     * reports it (0xF4); null when the check was not started.
     */
    private byte[] fitCheck() {
        byte[] start = config.get(FIT_CHECK);
        if (start.length == 0 || start[0] != 1) {
            return null;
        }
        config.put(FIT_CHECK, new byte[] {(byte) leftFit, (byte) rightFit});
        return item(FIT_CHECK);
    }

    /** The app's answer (status, answer) to the buds' challenge: the result (0 passed) goes back as opcode 0x51. */
    private void checkAnswer(Frame reply, OutputStream toApp) {
        byte[] expected = challenge == null ? null : ShadowBluetoothAuth.answer(linkKey, challenge);
        challenge = null;
        authenticated = expected != null && reply.data.length > 0 && Arrays.equals(expected, Arrays.copyOfRange(reply.data, 1, reply.data.length));
        write(toApp, encode(1, true, 0, 0x51, 0, nextSn++ & 0xff, new byte[] {0, (byte) (authenticated ? 0 : 1)}));
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /** Target-info attributes (length, type, value), all of them or those of the 32-bit mask. */
    private byte[] targetInfo(byte[] param) {
        int mask = param.length >= 4 ? ((param[0] & 0xff) << 24 | (param[1] & 0xff) << 16 | (param[2] & 0xff) << 8 | (param[3] & 0xff)) : -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ((mask & 1) != 0) {
            attribute(out, 0, name.getBytes(StandardCharsets.UTF_8));
        }
        if ((mask & 1 << 1) != 0) {
            attribute(out, 1, new byte[] {(byte) (firmwareVersion >> 8), (byte) firmwareVersion});
        }
        if ((mask & 1 << 3) != 0) {
            attribute(out, 3, new byte[] {(byte) (vendorId >> 8), (byte) vendorId, (byte) (productId >> 8), (byte) productId});
        }
        if ((mask & 1 << 7) != 0) {
            attribute(out, 7, new byte[] {(byte) level(leftBattery, leftCharging), (byte) level(rightBattery, rightCharging),
                    (byte) level(caseBattery, caseCharging)});
        }
        if ((mask & 1 << 12) != 0) {
            attribute(out, 12, new byte[] {(byte) colorType});
        }
        return out.toByteArray();
    }

    /** Run-info attributes: classic address (none for LE-only buds) and wear state (0 when worn). */
    private byte[] runInfo(byte[] param) {
        int mask = param.length >= 4 ? ((param[0] & 0xff) << 24 | (param[1] & 0xff) << 16 | (param[2] & 0xff) << 8 | (param[3] & 0xff)) : -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ((mask & 1 << 1) != 0 && device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
            String[] parts = device.getAddress().split(":");
            byte[] address = new byte[6];
            for (int i = 0; i < 6; i++) {
                address[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            attribute(out, 1, address);
        }
        if ((mask & 1 << 4) != 0) {
            attribute(out, 4, new byte[] {(byte) (leftInEar || rightInEar ? 0 : 1)});
        }
        return out.toByteArray();
    }

    private static void attribute(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(value.length + 1);
        out.write(type);
        out.write(value, 0, value.length);
    }

    /** Switch items (length, type, value): 2 hot word, 4 noise mode, 6 in-ear detection. */
    private void applySwitches(byte[] data) {
        int pos = 0;
        while (pos + 2 < data.length) {
            int length = data[pos] & 0xff;
            if (length < 2 || pos + 1 + length > data.length) {
                return;
            }
            int type = data[pos + 1] & 0xff;
            int value = data[pos + 2] & 0xff;
            if (type == 2) {
                hotWord = value;
            } else if (type == 4) {
                ancMode = value;
            } else if (type == 6) {
                inEarDetection = value != 0;
            }
            pos += 1 + length;
        }
    }

    /** Config items to set: length (type and value), type (two bytes), value; returns the types set. */
    private List<Integer> applyConfig(byte[] data) {
        List<Integer> types = new ArrayList<>();
        int pos = 0;
        while (pos + 3 <= data.length) {
            int length = data[pos] & 0xff;
            if (length < 2 || pos + 1 + length > data.length) {
                break;
            }
            int type = (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff);
            byte[] value = Arrays.copyOfRange(data, pos + 3, pos + 1 + length);
            if (type == KEY_MAP && value.length == 3 && config.containsKey(KEY_MAP)) {
                setKey(value);
            } else {
                config.put(type, value);
            }
            types.add(type);
            pos += 1 + length;
        }
        return types;
    }

    /** Config items asked for (two-byte types), answered with the stored values. */
    private byte[] readConfig(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pos = 0; pos + 1 < data.length; pos += 2) {
            int type = (data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff);
            if (config.containsKey(type)) {
                byte[] item = item(type);
                out.write(item, 0, item.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Device-initiated battery notice (opcode 14: length, type 0, left, right, case) on the link
     * the app opened last; false without a link.
     */
    public boolean notifyBattery() {
        OutputStream toApp = linkOut;
        if (toApp == null) {
            return false;
        }
        write(toApp, encode(1, false, 0, 14, 0, nextSn++ & 0xff, new byte[] {4, 0, (byte) level(leftBattery, leftCharging),
                (byte) level(rightBattery, rightCharging), (byte) level(caseBattery, caseCharging)}));
        return true;
    }

    static byte[] encode(int type, boolean wantsReply, int targetApp, int opCode, int status, int sn, byte[] data) {
        int length = data.length + (type == 0 ? 2 : 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFE);
        out.write(0xDC);
        out.write(0xBA);
        out.write((type & 1) << 7 | (wantsReply ? 0x40 : 0) | (targetApp & 0x0f));
        out.write(opCode);
        out.write(length >> 8);
        out.write(length);
        if (type == 0) {
            out.write(status);
        }
        out.write(sn);
        out.write(data, 0, data.length);
        out.write(0xEF);
        return out.toByteArray();
    }

    private static void write(OutputStream toApp, byte[] frame) {
        try {
            toApp.write(frame);
            toApp.flush();
        } catch (IOException e) {
            // the app stopped reading: the link is gone
        }
    }

    /** Opcodes of the command frames the app wrote so far. */
    public List<Integer> receivedOpCodes() {
        List<Integer> codes = new ArrayList<>();
        for (Frame frame : received) {
            if (frame.type == 1) {
                codes.add(frame.opCode);
            }
        }
        return codes;
    }

    // ---- the firmware update (opcodes 0xE1..0xE6) ------------------------------------------
    //
    // The app offers an image and sends it block by block as the buds ask: 0xE1 opens the update
    // and the buds name the part they check first (the image header); 0xE2 brings that part, which
    // the buds accept (flag 0) or refuse (flag 2: not an image for them); 0xE3 enters update mode;
    // each 0xE5 brings the block asked for last, and its reply asks for the next one (status,
    // offset, length, delay) or, with offset and length 0, ends the transfer, once the buds checked
    // the whole image against the header offered; 0xE6 asks for that result (0 good), after which
    // the buds restart into the new firmware: the links drop and come back, and the buds report the
    // new version. 0xE4 leaves update mode.

    /** Image header: "EBFW", vendor id, product id, version (2 bytes each), payload length and CRC32 of the payload (4 each). */
    private static final int IMAGE_HEADER = 18;
    /** Block length the buds ask for. */
    private static final int UPDATE_BLOCK = 512;
    private byte[] offered;
    private byte[] image;
    private int nextOffset;
    private int[] asked;
    private int updateResult = -1;

    /** A firmware image of the given version for earbuds with these ids, in the form the buds take. */
    public static byte[] firmwareImage(int vendorId, int productId, int version, byte[] payload) {
        CRC32 crc = new CRC32();
        crc.update(payload);
        byte[] header = {'E', 'B', 'F', 'W', (byte) (vendorId >> 8), (byte) vendorId, (byte) (productId >> 8), (byte) productId,
                (byte) (version >> 8), (byte) version};
        return concat(concat(header, int32(payload.length)), concat(int32((int) crc.getValue()), payload));
    }

    private static byte[] int32(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static int int32(byte[] data, int pos) {
        return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
    }

    /** The reply data to an update command, or null for a failed status. */
    private byte[] update(int opCode, byte[] data) {
        switch (opCode) {
            case 0xE1:
                offered = null;
                return blockRequest(0, IMAGE_HEADER);
            case 0xE2:
                boolean fits = data.length >= IMAGE_HEADER && new String(data, 0, 4, StandardCharsets.US_ASCII).equals("EBFW")
                        && ((data[4] & 0xff) << 8 | (data[5] & 0xff)) == vendorId && ((data[6] & 0xff) << 8 | (data[7] & 0xff)) == productId;
                offered = fits ? Arrays.copyOf(data, IMAGE_HEADER) : null;
                return new byte[] {(byte) (fits ? 0 : 2)};
            case 0xE3:
                if (offered == null) {
                    return null;
                }
                image = new byte[IMAGE_HEADER + int32(offered, 10)];
                nextOffset = 0;
                asked = null;
                updateResult = -1;
                return new byte[] {0};
            case 0xE4:
                image = null;
                return new byte[] {0};
            case 0xE5:
                if (image == null) {
                    return null;
                }
                if (asked != null && data.length == asked[1]) {
                    System.arraycopy(data, 0, image, asked[0], data.length);
                    nextOffset = asked[0] + asked[1];
                }
                if (nextOffset < image.length) {
                    asked = new int[] {nextOffset, Math.min(UPDATE_BLOCK, image.length - nextOffset)};
                    return blockRequest(asked[0], asked[1]);
                }
                CRC32 crc = new CRC32();
                crc.update(image, IMAGE_HEADER, image.length - IMAGE_HEADER);
                updateResult = Arrays.equals(Arrays.copyOf(image, IMAGE_HEADER), offered) && (int) crc.getValue() == int32(offered, 14) ? 0 : 1;
                return blockRequest(0, 0);
            default:
                if (updateResult == 0) {
                    int version = (offered[8] & 0xff) << 8 | (offered[9] & 0xff);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> reboot(version), 500);
                }
                image = null;
                return new byte[] {(byte) updateResult};
        }
    }

    /** The buds' request for a part of the image: status 0, offset (4), length (2), delay 0 (2). */
    private static byte[] blockRequest(int offset, int length) {
        return concat(concat(new byte[] {0}, int32(offset)), new byte[] {(byte) (length >> 8), (byte) length, 0, 0});
    }

    /** The buds restart into the new firmware: their links drop, and a moment later they are back. */
    private void reboot(int version) {
        firmwareVersion = version;
        BluetoothSocket socket = linkSocket;
        Thread thread = linkThread;
        linkSocket = null;
        linkOut = null;
        if (socket != null) {
            ((ShadowEarbudLink.Socket) Shadow.extract(socket)).drop();
            thread.interrupt();
        }
        disconnect();
        new Handler(Looper.getMainLooper()).postDelayed(() -> connect().reportSettings().reportBattery(), 1000);
    }
}
