/*
 * Key that carries a transform for elements and records a top key. A wrapper passed as the base
 * key is replaced by its own top key, so topKey is never a ContextKeyWrapper and chains of
 * wrappers collapse to one level. transformElement applies the transform and casts the result back
 * to an element, which fails if the transform returns anything else.
 */
package app.context;

import app.functions.Transformer;
import app.intrinsics.Checks;
import app.invalidation.InvalidationConstants;

public abstract class ContextKeyWrapper implements ConnectionManager {
    public final ConnectionManager topKey;
    public final Transformer transform;

    public ContextKeyWrapper(ConnectionManager baseKey, InvalidationConstants transform) {
        Checks.checkNotNullParameter(baseKey, "baseKey");
        this.transform = transform;
        ConnectionManager resolvedKey;
        if (baseKey instanceof ContextKeyWrapper) {
            resolvedKey = ((ContextKeyWrapper)baseKey).topKey;
        } else {
            resolvedKey = baseKey;
        }

        this.topKey = resolvedKey;
    }

    public final IInvalidationService transformElement(IInvalidationService element) {
        Checks.checkNotNullParameter(element, "element");
        return (IInvalidationService)this.transform.transform(element);
    }
}
