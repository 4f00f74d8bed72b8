package app.device.tasks;

/**
 * Emoji font configuration found on the device: the provider that loads the font.
 */
public final class EmojiFontConfig {
    public final FontProvider provider;

    public EmojiFontConfig(FontProvider provider) {
        this.provider = provider;
    }
}
