/*
 * Kotlin Continuation over Object that exposes its coroutine context and resumes with a result.
 */
package app.context;

public interface ContextNode extends kotlin.coroutines.Continuation<Object> {
    kotlin.coroutines.CoroutineContext getContext();

    void resumeWith(Object result);
}
