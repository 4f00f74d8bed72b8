/*
 * SessionEvent whose type label is "startSession", with no fields of its own.
 */
package app.event;

import app.model.SessionEvent;

public final class StartSessionEvent extends SessionEvent {
    @Override
    public final String getType() {
        return "startSession";
    }
}
