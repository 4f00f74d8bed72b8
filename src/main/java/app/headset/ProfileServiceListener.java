/*
 * Tracks one Bluetooth profile proxy for BluetoothHeadsetService, choosing its branch by the
 * profileType given at construction rather than by the profile id the callbacks receive. Type 0
 * takes the A2DP path, and any other value takes the headset path. On connect, the proxy is stored
 * in the matching service field. On disconnect, that field is cleared again: the A2DP proxy is
 * first closed through the default adapter, while the headset proxy is only dropped.
 */
package app.headset;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    public final int profileType;
    public final BluetoothHeadsetService headsetService;

    public ProfileServiceListener(BluetoothHeadsetService headsetService, int profileType) {
        this.profileType = profileType;
        this.headsetService = headsetService;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        switch (this.profileType) {
            case 0:
                Log.d("M8BtHeadsetService", "onA2dpServiceConnected()");
                headsetService.a2dpProfile = (BluetoothA2dp) proxy;
                try {
                    // Removing any queued 123 first means several quick connects produce one
                    // message, sent 1000 ms after the last. If btHandler is null, the exception is
                    // caught and logged while the proxy stays stored.
                    headsetService.btHandler.removeMessages(123);
                    Handler handler = headsetService.btHandler;
                    handler.sendMessageDelayed(handler.obtainMessage(123), 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("M8BtHeadsetService", "error a2dp listener " + e);
                }
                break;
            default:
                Log.d("M8BtHeadsetService", "mBluetoothProfileServiceListener onServiceConnected,proxy is null: " + (proxy == null));
                headsetService.headsetProfile = (BluetoothHeadset) proxy;
                break;
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        switch (this.profileType) {
            case 0:
                Log.d("M8BtHeadsetService", "onA2dpServiceDisconnected()");
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // With no adapter or no stored proxy, the method returns without clearing
                // anything.
                if (adapter == null || headsetService.a2dpProfile == null) {
                    return;
                }
                // 2 is the platform's A2DP profile id, matching the proxy being closed.
                adapter.closeProfileProxy(2, headsetService.a2dpProfile);
                headsetService.a2dpProfile = null;
                break;
            default:
                Log.d("M8BtHeadsetService", "mBluetoothProfileServiceListener onServiceDisconnected");
                if (headsetService.headsetProfile != null) {
                    headsetService.headsetProfile = null;
                    break;
                }
                break;
        }
    }
}
