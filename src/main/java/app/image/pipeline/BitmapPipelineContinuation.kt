/*
 * Starts a pipeline at step index 0, built from the request, the ProfileManager's profiles,
 * target, callback and whether a bitmap was supplied, and returns whatever proceed yields.
 */
package app.image.pipeline

import android.graphics.Bitmap
import app.image.request.ImageRequest
import app.image.step.PipelineStep
import app.image.target.ImageTarget

internal class BitmapPipelineContinuation(
    private val request: ImageRequest,
    private val fetcher: ProfileManager,
    private val target: ImageTarget?,
    private val callback: BitmapCallback?,
    private val bitmap: Bitmap?,
) {
    suspend fun run(): Any {
        val profiles = fetcher.profiles
        val hasBitmap = bitmap != null
        return PipelineStep(request, profiles, 0, request, target, callback, hasBitmap).proceed(request)
    }
}
