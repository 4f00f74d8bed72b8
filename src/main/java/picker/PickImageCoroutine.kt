/*
 * Performs one image-pick step for owner: kind 0 checks owner.cameraSource and then throws, while
 * any other kind casts item to Uri and hands it to the owner's pickerRequest as an ImageFetcher.
 */
package picker

import android.net.Uri
import android.os.Parcelable
import app.image.fetch.ImageFetcher
import app.util.FragmentViewUtils

// kind 0 carries a camera bitmap, any other kind a picked image uri
class PickImageCoroutine(
    private val kind: Int,
    private val owner: HttpResponse,
    private val item: Parcelable,
) {

    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                FragmentViewUtils.check(owner.cameraSource)
                throw UninitializedPropertyAccessException("lateinit property cameraRequest has not been initialized")
            }
            else -> {
                (owner.pickerRequest as ImageFetcher).fetch(
                    uri = item as Uri
                )
            }
        }
    }
}
