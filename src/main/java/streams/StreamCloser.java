/*
 * Closes a Closeable quietly: a null argument is ignored and an IOException from close is
 * swallowed, while other exceptions still propagate.
 */
package streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, ignoring a failure to close.
 */
public final class StreamCloser {

    private StreamCloser() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
