package app.context;

/**
 * Runs within a context and is resumed with a result.
 */
public interface ContextNode {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
