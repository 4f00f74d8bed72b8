/*
 * Runs a load by passing its ProfileManager and request to ProfileManager.execute.
 */
package app.image.pipeline

import app.image.request.ImageRequest
import app.image.request.ImageResult

internal class LoadContinuation(
    private val loader: ProfileManager,
    private val request: ImageRequest,
) {
    suspend fun run(): ImageResult {
        return ProfileManager.execute(loader, request)
    }
}
