package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the phone's Bluetooth stack towards the stand-in {@link Earbud}s (Robolectric
 * shadows): an RFCOMM socket the app opens to an address where earbuds are paired reaches those
 * earbuds, which read what the app writes and answer on the socket's input (the secure and
 * insecure service-record sockets and the hidden channel socket); the hands-free and audio profile
 * proxies report the earbuds' connection state, and a vendor result code sent on the hands-free
 * link reaches the earbuds; a GATT connection to them reaches them ({@link ShadowEarbudGatt});
 * pairing with them succeeds, and forgetting them unpairs them. Other addresses behave as Robolectric's own.
 * An RFCOMM socket ({@link Socket}) ends its reads as the stack's do once it is closed or the far
 * end dropped the link.
 */
@Implements(BluetoothDevice.class)
public class ShadowEarbudLink extends ShadowBluetoothDevice {
    @RealObject private BluetoothDevice realDevice;

    @Override
    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Earbud earbud = Earbud.at(realDevice.getAddress());
        return earbud == null ? super.createRfcommSocketToServiceRecord(uuid) : open(earbud);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }

    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
        return createRfcommSocketToServiceRecord(null);
    }

    /**
     * A fresh socket (its own streams) for each connection attempt, served by the earbuds; its
     * connect fails while they refuse the link.
     */
    private BluetoothSocket open(Earbud earbud) throws IOException {
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, realDevice));
        if (earbud.acceptsLink) {
            earbud.serve(socket);
        } else {
            Shadows.shadowOf(socket).setConnectException(new IOException("connection refused"));
            socket.close();
        }
        return socket;
    }

    /** Forgetting the earbuds: they are unpaired and their links drop, as the stack reports it. */
    @Override
    @Implementation
    protected boolean removeBond() {
        Earbud earbud = Earbud.at(realDevice.getAddress());
        if (earbud == null) {
            return super.removeBond();
        }
        new Handler(Looper.getMainLooper()).post(earbud::unpair);
        return true;
    }

    /** Pairing with the earbuds succeeds. */
    @Override
    @Implementation
    protected boolean createBond() {
        if (Earbud.at(realDevice.getAddress()) == null) {
            return super.createBond();
        }
        setBondState(BluetoothDevice.BOND_BONDED);
        return true;
    }

    /** A GATT connection to the earbuds reaches them: they serve their command link's service on it. */
    @Override
    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback, transport);
        Earbud earbud = Earbud.at(realDevice.getAddress());
        if (earbud != null) {
            earbud.serveGatt(gatt);
        }
        return gatt;
    }

    /** The hands-free profile service: connection state of the earbuds, result codes to them. */
    @Implements(BluetoothHeadset.class)
    public static class Headset extends ShadowBluetoothHeadset {
        @Override
        @Implementation
        protected int getConnectionState(BluetoothDevice device) {
            Earbud earbud = device == null ? null : Earbud.at(device.getAddress());
            return earbud == null ? super.getConnectionState(device) : earbud.connected ? 2 : 0;
        }

        @Override
        @Implementation
        protected List<BluetoothDevice> getConnectedDevices() {
            return connectedEarbuds(super.getConnectedDevices());
        }

        @Override
        @Implementation
        protected boolean sendVendorSpecificResultCode(BluetoothDevice device, String command, String arg) {
            Earbud earbud = device == null ? null : Earbud.at(device.getAddress());
            if (earbud == null || !earbud.connected) {
                return super.sendVendorSpecificResultCode(device, command, arg);
            }
            earbud.takeResultCode(command, arg);
            return true;
        }
    }

    /** The audio profile service: connection state of the earbuds. */
    @Implements(BluetoothA2dp.class)
    public static class A2dp extends ShadowBluetoothA2dp {
        @Override
        @Implementation
        protected int getConnectionState(BluetoothDevice device) {
            Earbud earbud = device == null ? null : Earbud.at(device.getAddress());
            return earbud == null ? super.getConnectionState(device) : earbud.connected ? 2 : 0;
        }

        @Override
        @Implementation
        protected List<BluetoothDevice> getConnectedDevices() {
            return connectedEarbuds(super.getConnectedDevices());
        }
    }

    static List<BluetoothDevice> connectedEarbuds(List<BluetoothDevice> others) {
        List<BluetoothDevice> devices = new ArrayList<>(others);
        for (Earbud earbud : Earbud.all()) {
            if (earbud.connected && !devices.contains(earbud.device)) {
                devices.add(earbud.device);
            }
        }
        return devices;
    }

    /**
     * An RFCOMM socket as the stack gives it: once the app closed it, or the far end dropped the
     * link ({@link #drop}), a read fails, one that waits for data too (Robolectric's socket would
     * go on waiting on its pipe).
     */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        private volatile boolean closed;
        private volatile boolean dropped;
        private InputStream input;

        @Override
        @Implementation
        protected synchronized InputStream getInputStream() {
            if (input == null) {
                InputStream pipe = super.getInputStream();
                input = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        byte[] one = new byte[1];
                        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        while (true) {
                            if (closed || dropped) {
                                throw new IOException(closed ? "socket closed" : "connection reset by peer");
                            }
                            int available = pipe.available();
                            if (available > 0) {
                                return pipe.read(buffer, offset, Math.min(length, available));
                            }
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                throw new java.io.InterruptedIOException();
                            }
                        }
                    }
                };
            }
            return input;
        }

        @Override
        @Implementation
        protected void close() throws IOException {
            closed = true;
            super.close();
        }

        /** The far end (the earbuds) dropped the link. */
        void drop() {
            dropped = true;
        }
    }
}
