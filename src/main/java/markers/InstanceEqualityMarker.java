/*
 * Every instance equals every other instance and all share one hash code, so instances work
 * interchangeably as keys.
 */
package markers;

public final class InstanceEqualityMarker implements Marker {
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof InstanceEqualityMarker;
    }

    @Override
    public final int hashCode() {
        return InstanceEqualityMarker.class.hashCode();
    }
}
