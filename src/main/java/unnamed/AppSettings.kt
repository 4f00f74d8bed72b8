package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The app settings (the app's default preferences file) that the new-generation components read.
 */
class AppSettings private constructor(private val preferences: SharedPreferences) {

    /** Whether the connect popup is shown ("key_show_earbuds_popup_dialog", off by default). */
    val popupEnabled: Flow<Boolean> = flow {
        emit(preferences.getBoolean("key_show_earbuds_popup_dialog", false))
    }

    companion object {
        fun get(context: Context): AppSettings {
            val app = context.applicationContext
            return AppSettings(app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE))
        }
    }
}
