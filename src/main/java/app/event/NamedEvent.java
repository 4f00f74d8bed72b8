/*
 * Adds a required name to BaseEvent. Each JSON and equality method calls the parent first and then
 * handles name, so subclasses that call super also get the name.
 */
package app.event;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.model.BaseEvent;

public abstract class NamedEvent extends BaseEvent {
    public String name;

    @Override
    public void fromJson(final JSONObject json) throws JSONException {
        super.fromJson(json);
        // getString throws JSONException when name is missing, so a nameless object cannot be
        // read.
        this.name = json.getString("name");

    }

    @Override
    public void toJson(final JSONStringer json) throws JSONException {
        super.toJson(json);
        json.key("name").value(this.name);

    }

    @Override
    public boolean equals(final Object other) {
        // Equality needs the exact same runtime class, so a PageEvent never equals an Event with
        // the same name.
        if (this == other) {
            return true;
        }
        else if (other != null && this.getClass() == other.getClass()) {
            if (!super.equals(other)) {
                return false;
            }
            else {
                final NamedEvent otherEvent = (NamedEvent) other;
                return Objects.deepEquals(this.name, otherEvent.name);
            }
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (this.name != null ? this.name.hashCode() : 0);
    }
}
