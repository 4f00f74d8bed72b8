/*
 * Immutable pair of a tag string and a value string; both fields are final.
 */
package app.util;

public final class TaggedString {
    public final String tag;
    public final String value;

    public TaggedString(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }
}
