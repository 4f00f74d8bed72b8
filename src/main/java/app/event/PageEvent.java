/*
 * NamedEvent whose type label is "page", with no fields of its own.
 */
package app.event;

public final class PageEvent extends NamedEvent {
    @Override
    public final String getType() {
        return "page";
    }
}
