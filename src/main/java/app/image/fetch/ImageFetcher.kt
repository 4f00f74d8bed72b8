package app.image.fetch

import android.net.Uri
import app.image.decode.ImageDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

public class ImageFetcher(
    public val decoder: ImageDecoder,
    loader: (Any?) -> Unit,
) {
    public val callback: (Any?) -> Unit = loader

    /**
     * Decodes [uri] and passes the collected value to [callback] on the main dispatcher.
     */
    public suspend fun fetch(uri: Uri) {
        var result: Any? = null
        // Only the last emitted value is kept; it stays null if nothing is emitted.
        flow { emit(decoder.decode(uri)) }.collect { result = it }
        // The callback runs on Main only after collection has completed.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
