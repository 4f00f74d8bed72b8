/*
 * Contract for a keyed set of elements: lookup, removal by key, combining with another context,
 * and folding over the entries.
 */
package app.context;

import app.functions.Function;

public interface CoroutineContext {

    CoroutineContext minusKey(ConnectionManager key);

    CoroutineContext plus(CoroutineContext context);

    IInvalidationService get(ConnectionManager key);

    Object fold(Object initial, Function operation);
}
