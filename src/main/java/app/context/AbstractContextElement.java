/*
 * Base for a context element that acts as its own one-entry context: it keeps the key it was built
 * with, folds by handing itself once to the operation, and sends removal by key, combining with
 * another context and lookup by key to shared helpers in Checks.
 */
package app.context;

import app.functions.Function;
import app.intrinsics.Checks;

public abstract class AbstractContextElement implements IInvalidationService {
    public final ConnectionManager key;

    public AbstractContextElement(ConnectionManager key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, Function operation) {
        return operation.fold(initial, this);
    }

    @Override
    public CoroutineContext minusKey(ConnectionManager key) {
        return Checks.minusElementKey(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return Checks.plusContext(this, context);
    }

    @Override
    public final ConnectionManager getKey() {
        return this.key;
    }

    @Override
    public IInvalidationService get(ConnectionManager key) {
        return Checks.getElementOf(this, key);
    }
}
