package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's notification channels: the foreground service channel, the anti-lost alert channel
 * and the headset status channel. Channels exist from API 26; callers check the level first.
 */
public final class NotificationChannels {
    public static final String SERVICE_CHANNEL_ID = "M8MiBudsMateService";
    public static final String ANTI_LOST_CHANNEL_ID = "BTHeadsetLostNotify";
    public static final String STATUS_CHANNEL_ID = "M8BTHeadsetStatus";

    /** Importance of each channel id, filled by initialize(). */
    private static Map<String, Integer> importances;

    private NotificationChannels() {
    }

    /** Sets up the channel table (id to importance) once; later calls keep it. */
    public static synchronized void initialize() {
        if (importances == null) {
            Map<String, Integer> table = new HashMap<>();
            // The service notification only has to exist; the anti-lost alert must sound and
            // show; the status notification is updated often and stays silent.
            table.put(SERVICE_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            table.put(ANTI_LOST_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            table.put(STATUS_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            importances = table;
        }
    }

    /** Same as initialize(). */
    public static void prepare() {
        initialize();
    }

    /** The foreground service channel, named name. */
    public static NotificationChannel createChannel(CharSequence name) {
        return create(SERVICE_CHANNEL_ID, name);
    }

    /** The anti-lost alert channel, named name. */
    public static NotificationChannel createAntiLostChannel(CharSequence name) {
        return create(ANTI_LOST_CHANNEL_ID, name);
    }

    /** The headset status channel, named name. */
    public static NotificationChannel createStatusChannel(CharSequence name) {
        return create(STATUS_CHANNEL_ID, name);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    private static NotificationChannel create(String id, CharSequence name) {
        initialize();
        return new NotificationChannel(id, name, importances.get(id));
    }
}
