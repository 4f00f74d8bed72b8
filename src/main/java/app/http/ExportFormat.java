/*
 * Pairs each export kind with its file extension, and toString returns that extension instead of
 * the constant name.
 */
package app.http;

public enum ExportFormat {
    JSON(".json"),
    ZIP(".zip"),
    GZIP(".gz");

    public final String extension;

    ExportFormat(String str) {
        this.extension = str;
    }

    @Override
    public final String toString() {
        return this.extension;
    }
}
