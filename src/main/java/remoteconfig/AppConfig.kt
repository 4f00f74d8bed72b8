package remoteconfig

import app.ui.AppProvider
import app.util2.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's remote configuration: a JSON object fetched from the config URL and cached in a local
 * file. [data] holds the last object read (empty until a fetch or cache read succeeds).
 */
class AppConfig {
    @JvmField
    var data: JSONObject = JSONObject()

    @JvmField
    val cache: ConfigCache = ConfigCache(File(AppProvider.getApp().filesDir, "remote_config.json"))

    /**
     * The config URL: the preference [KEY_CONFIG_URL]. The code names no config server, so without
     * the preference there is none: the remote fetch fails and the local cache is used.
     */
    val url: String
        get() = AppUtils.getStringPref(KEY_CONFIG_URL, "") ?: ""

    companion object {
        const val KEY_CONFIG_URL = "key_remote_config_url"

        @JvmField
        var instance: AppConfig? = null

        @JvmField
        val lock = Any()
    }
}

/** The local copy of the remote configuration. */
class ConfigCache(private val file: File) {
    fun cacheFile(): File = file

    fun write(json: JSONObject) {
        file.parentFile?.mkdirs()
        file.writeText(json.toString())
    }
}

/** The cached configuration, or null when there is none or it is not valid JSON. */
fun readRemoteConfig(cache: ConfigCache): JSONObject? {
    val file = cache.cacheFile()
    if (!file.exists()) return null
    return try {
        JSONObject(file.readText())
    } catch (e: Exception) {
        null
    }
}

/** Loads the cached configuration into config.data; keeps the current data when there is none. */
suspend fun fetchLocalConfigs(config: AppConfig) {
    val json = withContext(Dispatchers.IO) { readRemoteConfig(config.cache) }
    if (json != null) config.data = json
}

/**
 * Downloads the configuration, stores it in the cache file and in config.data. A failed request
 * or a body that is not a JSON object throws.
 */
suspend fun fetchRemoteConfigs(config: AppConfig) {
    val json = withContext(Dispatchers.IO) {
        val connection = URL(config.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("HTTP $code from ${config.url}")
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            JSONObject(body).also { config.cache.write(it) }
        } finally {
            connection.disconnect()
        }
    }
    config.data = json
}
