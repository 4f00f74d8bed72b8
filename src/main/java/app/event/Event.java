/*
 * Event with a UUID and an optional list of typed properties, built on NamedEvent and BaseEvent.
 * fromJson and toJson each run the parent's version first and then handle the id and
 * typedProperties keys. equals and hashCode extend the parent's result with the same two fields.
 */
package app.event;

import app.property.BooleanProperty;
import app.property.DateTimeProperty;
import app.property.DoubleProperty;
import app.property.LongProperty;
import app.property.StringProperty;
import app.property.TypedProperty;
import app.util.JsonSerializer;
import app.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class Event extends NamedEvent {
    public UUID uuid;
    public List<TypedProperty> properties;


    @Override
    public final void fromJson(final JSONObject json) throws JSONException {
        super.fromJson(json);
        // getString throws JSONException when id is missing, and UUID.fromString throws
        // IllegalArgumentException on text that is not a UUID.
        uuid = UUID.fromString(json.getString("id"));
        // typedProperties is optional. When it is absent the list is null, not empty, and equals
        // and hashCode treat that as a separate value.
        final JSONArray propertiesJSON = json.optJSONArray("typedProperties");
        ArrayList<TypedProperty> list;
        if (propertiesJSON != null) {
            list = new ArrayList<>(propertiesJSON.length());
            for (int i = 0; i < propertiesJSON.length(); i++) {
                JSONObject jsonObject = propertiesJSON.getJSONObject(i);
                // The type string of each entry picks the property class. For example "double"
                // creates a DoubleProperty, which then reads the rest of the same object. Any type
                // outside the five known names aborts the whole parse with a JSONException.
                String type = jsonObject.getString("type");
                TypedProperty property;
                if ("boolean".equals(type)) {
                    property = new BooleanProperty();
                } else if ("dateTime".equals(type)) {
                    property = new DateTimeProperty();
                } else if ("double".equals(type)) {
                    property = new DoubleProperty();
                } else if ("long".equals(type)) {
                    property = new LongProperty();
                } else {
                    if (!"string".equals(type)) {
                        throw new JSONException(Strings.concat("Unsupported type: ", type));
                    }
                    property = new StringProperty();
                }
                property.fromJson(jsonObject);
                list.add(property);
            }
        } else {
            list = null;
        }
        this.properties = list;
    }

    @Override
    public final void toJson(final JSONStringer json) throws JSONException {
        super.toJson(json);
        json.key("id").value(uuid);
        JsonSerializer.writeList(json, "typedProperties", properties);
    }

    @Override
    public final String getType() {
        return "event";
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        else if (other != null && this.getClass() == other.getClass()) {
            if (!super.equals(other)) {
                return false;
            }
            else {
                final Event otherEvent = (Event) other;
                if (!Objects.deepEquals(this.uuid, otherEvent.uuid)) {
                    return false;
                }
                else {
                    return Objects.deepEquals(this.properties, otherEvent.properties);
                }
            }
        }
        else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the parent hash, the uuid and the properties with factor 31, with null counting as
        // 0: parent 1, uuid hash 2 and no properties give 31*(31*1+2)+0 = 1023.
        return 31 * (31 * super.hashCode() + (this.uuid != null ? this.uuid.hashCode() : 0)) + (this.properties != null ? this.properties.hashCode() : 0);
    }
}
