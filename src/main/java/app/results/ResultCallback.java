package app.results;

/**
 * Receives the result of a launched activity-result request.
 */
public interface ResultCallback {
    void onResult(Object result);
}
