/*
 * Holds 21 locale tags, mixing bare language codes with region-qualified ones such as zh-TW.
 */
package app.ui;

public abstract class LocaleCodes {

    public static final String[] SUPPORTED_LOCALES = {"ru", "zh-TW", "it", "cs", "zh-CN", "ja", "lv", "pt-BR", "en", "pl", "vi", "sk", "tr", "iw", "fr", "es", "hu", "nl", "de", "ko", "uk"};

}
