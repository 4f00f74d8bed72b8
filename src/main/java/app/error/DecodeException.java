/*
 * An IOException subtype that is built from a message string alone.
 */
package app.error;

import java.io.IOException;

public final class DecodeException extends IOException {
    public DecodeException(String message) {
        super(message);
    }
}
