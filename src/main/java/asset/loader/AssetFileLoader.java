/*
 * Opens bundled assets as file streams and forwards loader events to a LoadCallback on an
 * executor. The constructor picks a per-SDK key material array from BluetoothBase. openAssetStream
 * turns the compressed-asset form of FileNotFoundException into a listener notification. postEvent
 * wraps each event in a DispatchTask of kind 0, so the listener runs on the executor rather than
 * on the caller's thread.
 */
package asset.loader;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import concurrent.ExecutorProvider;

public final class AssetFileLoader {
    public final String assetName;
    public final File cacheFile;
    public boolean closed = false;
    public byte[] digest;
    public final Executor executor;
    public final byte[] keyMaterial;
    public final LoadCallback listener;
    public Segment[] segments;

    public AssetFileLoader(AssetManager assets, ExecutorProvider executorProvider, LoadCallback listener, String assetName, File cacheFile) {
        byte[] material = null;
        this.executor = executorProvider;
        this.listener = listener;
        this.assetName = assetName;
        this.cacheFile = cacheFile;
        int sdkInt = Build.VERSION.SDK_INT;
        // Only API levels 24 through 34 get key material; any earlier or later level leaves
        // keyMaterial null, so code reading it must allow for null.
        if (sdkInt >= 24 && sdkInt <= 34) {
            switch (sdkInt) {
                case 24:
                case 25:
                    material = BluetoothBase.sdk24;
                    break;
                case 26:
                    material = BluetoothBase.sdk26;
                    break;
                case 27:
                    material = BluetoothBase.sdk27;
                    break;
                case 28:
                case 29:
                case 30:
                    material = BluetoothBase.sdk28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    material = BluetoothBase.sdk31;
                    break;
            }
        }
        this.keyMaterial = material;
    }

    public final FileInputStream openAssetStream(AssetManager assets, String name) throws IOException {
        try {
            // openFd works only for assets stored uncompressed in the package; a compressed entry
            // fails with FileNotFoundException, which is handled below.
            return assets.openFd(name).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                this.listener.onCompressedAssetError();
                return null;
            }
            // Every FileNotFoundException yields null; other IOExceptions propagate to the caller.
            return null;
        }
    }

    public final void postEvent(int arg, Serializable data) {
        this.executor.execute(new DispatchTask(this, arg, data, 0));
    }
}
