/*
 * Runs the message fetcher on the IO dispatcher and suspends the caller until fetching and storing
 * finish.
 */
package app.headset.ui2

import remoteconfig.AppConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RemoteMessageLoader(
    private val config: AppConfig,
    private val owner: BaseActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, RemoteMessageFetcher(config, owner))
    }
}
