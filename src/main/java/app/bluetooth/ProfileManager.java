package app.bluetooth;

import android.content.Context;

import cache.DeviceCache;

/** Process-wide holder of the headset records and of the page currently in the foreground. */
public class ProfileManager {
    private static ProfileManager instance;

    public final DeviceCache registry;
    /** The context of the page in the foreground, set by the pages when they resume. */
    public Context context;

    private ProfileManager(Context appContext) {
        this.registry = new DeviceCache(appContext);
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
