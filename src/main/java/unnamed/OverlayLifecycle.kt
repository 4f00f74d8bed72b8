package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Lifecycle, view-model store and saved-state owner for a Compose view added straight to the
 * window manager. It starts resumed; the holder moves it to DESTROYED and clears the store when
 * the view goes away.
 */
class OverlayLifecycle : LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {

    /** Not bound to the main thread, since the owner may also be released from a worker. */
    val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry.createUnsafe(this)

    private val savedStateController = SavedStateRegistryController.create(this)

    override val viewModelStore: ViewModelStore = ViewModelStore()

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateController.savedStateRegistry

    init {
        savedStateController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }
}
