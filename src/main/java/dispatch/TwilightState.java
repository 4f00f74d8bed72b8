package dispatch;

/**
 * Day/night state of a location-based twilight calculation: whether it is night and when the
 * state was last computed.
 */
public final class TwilightState {
    public boolean isNight;
    public long nextUpdate;
}
