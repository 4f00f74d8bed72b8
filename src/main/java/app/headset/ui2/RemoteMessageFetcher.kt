/*
 * Refreshes the remote configuration, then reads its message list and stores the valid entries as
 * a JSON string preference. The fetch runs inside coroutineScope, so parsing starts only after it
 * finishes.
 */
package app.headset.ui2

import app.messages.RemoteMessage

import app.util2.AppUtils

import remoteconfig.RemoteConfigFetcher

import remoteconfig.AppConfig

import android.util.Log

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

import org.json.JSONArray
import org.json.JSONObject

class RemoteMessageFetcher (
    private val config: AppConfig,
    private val owner: BaseActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        coroutineScope { RemoteConfigFetcher(config, false).fetch() }
        val messages = ArrayList<RemoteMessage>()
        try {
            val messagesArray = config.data.get("messages") as? JSONArray
            // A missing or non-array "messages" value yields no messages, and entries that are not
            // objects are skipped.
            messagesArray?.let { array ->
                for (i in 0 until array.length()) {
                    val messageObject = array.get(i) as? JSONObject
                    messageObject?.let { obj ->
                        val id = obj.getInt("id")
                        val message = obj.getString("message")
                        val validFrom = obj.getString("validFrom")
                        val expireOn = obj.getString("expireOn")
                        val item =
                            RemoteMessage(id, message, validFrom, expireOn)
                        if (item.isValid) messages.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("M8BaseActivity", "Failed to parse configuration: " + e.message)
        }
        // An empty result leaves any previously stored messages in place.
        if(messages.isNotEmpty()) {
            // Gson writes the whole list as one JSON array.
            val messagesJSON = Gson().toJson(messages)
            AppUtils.putStringPref("remote_messages", messagesJSON)
        }
    }
}
