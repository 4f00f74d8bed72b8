/*
 * Holds a pair of an id string and an int state code. Two instances are equal when both fields
 * match, and hashCode combines the same two fields. hashCode needs a non-null id, while equals
 * compares ids with a null-tolerant check.
 */
package app.util;

import app.dispatch2.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;
import support.StringBuilderFactory;

public final class IdAndState {
    public int state;
    public String id;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IdAndState)) {
            return false;
        }
        IdAndState idAndState = (IdAndState) obj;
        if (!Intrinsics.areEqual(this.id, idAndState.id)) {
            return false;
        }
        return this.state == idAndState.state;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the id's hash plus the ordinal of the state. Equal objects share
        // both fields, so they always get the same hash.
        int i = (this.id.hashCode() * 31) + StringBuilderFactory.ordinal(this.state);
        return i;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("IdAndState(id=");
        sb.append(this.id);
        sb.append(", state=");
        // The state is printed as the name returned by ErrorLogger.stateName, not as the raw
        // number.
        sb.append(ErrorLogger.stateName(this.state));
        sb.append(")");
        return sb.toString();
    }
}
