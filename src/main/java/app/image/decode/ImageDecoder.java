package app.image.decode;

import android.net.Uri;

/**
 * Turns the content behind a picked uri into the value handed to the pick callback.
 */
public interface ImageDecoder {

    /**
     * Reads and decodes the content at uri; runs off the main thread.
     */
    Object decode(Uri uri);
}
