package app.ota;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Looper;
import android.util.Log;

import app.ui2.MessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the firmware file of an update to {@code <files>/OTA.bin}. The download runs on its
 * own thread; progress, failure and completion go to the owning FirmwareUpdateController.
 */
public final class FirmwareDownloadManager {
    /** Folder the firmware file is written to, ending with a separator. */
    public static String directory = "";
    /** The download in progress, if any. */
    public static FirmwareDownloadManager current;

    public final String url;
    public final MessageHandler uiHandler;
    public FirmwareUpdateController owner;
    /** Cancels the running download. */
    public CancellationSignal downloadTask;
    public boolean downloading;

    /**
     * Prepares the download of url; it starts when the update button sends what 1 to uiHandler.
     * An empty url (a local firmware file) downloads nothing.
     */
    public FirmwareDownloadManager(Context context, String url) {
        directory = context.getFilesDir().getAbsolutePath() + File.separator;
        this.url = url;
        this.uiHandler = new MessageHandler(this, Looper.getMainLooper(), 4);
        current = this;
    }

    /** Starts the download of manager on a new thread, unless one is running. */
    public static void handleDownload(FirmwareDownloadManager manager) {
        if (manager.downloading) {
            return;
        }
        CancellationSignal signal = new CancellationSignal();
        manager.downloadTask = signal;
        manager.downloading = true;
        new Thread(() -> manager.download(signal), "FirmwareDownload").start();
    }

    /** Cancels the current download and forgets it. */
    public static void resetDownload() {
        FirmwareDownloadManager manager = current;
        current = null;
        if (manager != null) {
            if (manager.downloadTask != null) {
                manager.downloadTask.cancel();
            }
            manager.downloading = false;
        }
    }

    private void download(CancellationSignal signal) {
        File target = new File(directory + "OTA.bin");
        HttpURLConnection connection = null;
        boolean done = false;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            long received = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (signal.isCanceled()) {
                        Log.d("M8FWDownloadManager", "download cancelled");
                        return;
                    }
                    out.write(buffer, 0, read);
                    received += read;
                    if (total > 0) {
                        int progress = (int) (received * 100 / total);
                        if (progress != lastProgress && this.owner != null) {
                            lastProgress = progress;
                            this.owner.onDownloadProgress(progress);
                        }
                    }
                }
            }
            done = true;
            Log.d("M8FWDownloadManager", "download finished: " + received + " bytes");
        } catch (Exception e) {
            Log.e("M8FWDownloadManager", "download failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            this.downloading = false;
        }
        if (signal.isCanceled() || this.owner == null) {
            return;
        }
        if (done) {
            this.owner.handler.sendEmptyMessage(2);
        } else {
            this.owner.onDownloadFailed();
        }
    }
}
