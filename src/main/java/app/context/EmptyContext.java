/*
 * Context with no elements: lookups return null, removing a key or folding changes nothing, and
 * adding a context returns that context as it is. EMPTY is the shared instance, and
 * ContextFoldOperation compares against it with ==.
 */
package app.context;

import app.functions.Function;
import app.intrinsics.Checks;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public final Object fold(Object initial, Function operation) {
        return initial;
    }

    @Override
    public final IInvalidationService get(ConnectionManager key) {
        Checks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext minusKey(ConnectionManager key) {
        Checks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        return context;
    }

    /**
     * Deserialization returns EMPTY instead of a new copy, so those identity checks keep working
     * for contexts that were serialized.
     */
    private Object readResolve() {
        return EMPTY;
    }

    public static final EmptyContext EMPTY = new EmptyContext();
}
