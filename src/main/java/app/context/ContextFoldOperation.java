/*
 * Two-argument fold steps chosen by kind. Kind 0 builds a comma-separated description of elements,
 * and any other kind adds one element to an accumulated context. The shared instances
 * STRING_CONCAT and CONTEXT_FOLD carry kinds 0 and 1, and both kinds reject null arguments before
 * doing any work.
 */
package app.context;

import app.collections.FunctionBase;
import app.functions.Function;
import app.intrinsics.Checks;

public final class ContextFoldOperation extends FunctionBase implements Function {
    public static final ContextFoldOperation STRING_CONCAT;
    public static final ContextFoldOperation CONTEXT_FOLD;

    static {
        STRING_CONCAT = new ContextFoldOperation(0);
        CONTEXT_FOLD = new ContextFoldOperation(1);
    }

    public ContextFoldOperation(int kind){ super(2); this.kind = kind; }
    // 0 joins element descriptions, any other value merges two contexts
    public final int kind;
    @Override
    public final Object fold(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                String acc = (String) first;
                IInvalidationService element = (IInvalidationService) second;
                Checks.checkNotNullParameter(acc, "acc");
                Checks.checkNotNullParameter(element, "element");
                // An empty accumulator means no element has been described yet, so no separator is
                // added: folding A and then B from "" gives "A", then "A, B".
                if (acc.length() == 0) {
                    return element.toString();
                } else {
                    return acc + ", " + element;
                }
            }
            default: {
                CoroutineContext acc = (CoroutineContext) first;
                IInvalidationService element = (IInvalidationService) second;
                Checks.checkNotNullParameter(acc, "acc");
                Checks.checkNotNullParameter(element, "element");
                // Dropping the element's own key first makes a newer element replace an older one
                // with the same key, so the key is not listed twice.
                CoroutineContext minusKey = acc.minusKey(element.getKey());
                if (minusKey == EmptyContext.EMPTY) {
                    return element;
                } else {
                    // When an entry under ElementKey.KEY remains, it is pulled out and passed as
                    // the first CombinedContext argument, ahead of the new element, so every step
                    // puts it back in that position.
                    InterceptorElement element2 = (InterceptorElement) minusKey.get(ElementKey.KEY);
                    if (element2 == null) {
                        return new CombinedContext(element, minusKey);
                    } else {
                        CoroutineContext removed = minusKey.minusKey(ElementKey.KEY);
                        if (removed == EmptyContext.EMPTY) {
                            return new CombinedContext(element2, element);
                        } else {
                            return new CombinedContext(element2, new CombinedContext(element, removed));
                        }
                    }
                }
            }
        }
    }

}
