package bluetooth;

import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Service and characteristic UUIDs of the earbud command link, over BLE GATT or SPP/RFCOMM.
 */
public final class BleUuids {
    /** GATT service that carries the command frames. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000af00-0000-1000-8000-00805f9b34fb");
    /** Characteristic the app writes command frames to. */
    public static final UUID WRITE_UUID = UUID.fromString("0000af01-0000-1000-8000-00805f9b34fb");
    /** Characteristic the device notifies frames on. */
    public static final UUID NOTIFY_UUID = UUID.fromString("0000af02-0000-1000-8000-00805f9b34fb");
    /** Write characteristic of devices that authenticate the link first. */
    public static final UUID AUTH_WRITE_UUID = UUID.fromString("0000af07-0000-1000-8000-00805f9b34fb");
    /** Notify characteristic of devices that authenticate the link first. */
    public static final UUID AUTH_NOTIFY_UUID = UUID.fromString("0000af08-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor, written to enable notifications. */
    public static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Standard serial port profile. */
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /** Vendor-OS fast-connect RFCOMM service. */
    public static final UUID UUID_SPP_MIUI = UUID.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    /** Voice-assistant RFCOMM service. */
    public static final UUID UUID_SPP_XIAOAI = UUID.fromString("00001101-0000-1000-8000-008584d01810");

    /** Service-data UUID of the fast-connect advertising frame. */
    public static final ParcelUuid serviceUuid = new ParcelUuid(UUID_SPP_MIUI);

    private BleUuids() {
    }
}
