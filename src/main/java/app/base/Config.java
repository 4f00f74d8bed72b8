package app.base;

/**
 * Version of the database schema the observers are notified for.
 */
public final class Config {
    public static final int version = 1;

    private Config() {
    }
}
