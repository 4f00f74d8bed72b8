/*
 * Loads configuration from a local cache or a remote source: fetch reads the cache on the IO
 * dispatcher, keeps it when fresh and not forced, else tries remote and falls back to the cache on
 * any error.
 */
package remoteconfig

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class RemoteConfigFetcher(private val config: AppConfig, private val forceRefresh: Boolean) {
    suspend fun fetch() {
        val configCache = config.cache
        val contextSuspend: JSONObject? = withContext(Dispatchers.IO) {
            readRemoteConfig(configCache)
        }
        val jsonObjectFile = if (configCache.cacheFile().exists()) configCache.cacheFile() else null
        // With no cache file the age counts as zero hours, so only the read result and
        // forceRefresh decide; toHours truncates, so 3h59m passes while 4h00m does not.
        val lastModified = jsonObjectFile?.lastModified() ?: System.currentTimeMillis()
        // Use the local cache when it exists, no refresh is forced and it is younger than 4 hours
        if ((contextSuspend != null) and !forceRefresh and (TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastModified) < 4)) {
            Log.i("BasicRemoteConfigs", "Fetching local configs")
            coroutineScope { fetchLocalConfigs(config) }
            return;
        }
        try {
            Log.i("BasicRemoteConfigs", "Fetching remote configs")
            coroutineScope { fetchRemoteConfigs(config) }
        } catch (e: Throwable) {
            Log.w("BasicRemoteConfigs", "Failed to fetch remote configs. Attempting local cache fallback", e)
            // Any Throwable from the remote path, not only network errors, routes here to the
            // cached configs.
            coroutineScope { fetchLocalConfigs(config) }
        }
    }
}
