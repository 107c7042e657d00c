/*
 * Downloads a speed test server list from a URL held in app resources and forwards the raw text to
 * a Parse cloud function. refreshServerList runs the two steps in order. The fetch runs on the IO
 * dispatcher and yields null on a non-success status or an IOException, and only a non-null body
 * goes on to the upload.
 */
package app.di2

import app.logging.Log2
import app.registry.Components
import bolts.Task
import com.parse.ParseCloud
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import pl.rendator.sdk.R

@Singleton
class SpeedtestServerFetcher @Inject constructor() {
    /**
     * One client instance is reused for every fetch made by this singleton.
     */
    private val client = OkHttpClient()

    suspend fun refreshServerList() {
        // Step 1: download static list
        val serverData = fetchServerList()

        // Step 2: send to backend
        if (serverData != null) {
            uploadServerList(serverData)
        }
    }


    companion object {
        private val TAG = SpeedtestServerFetcher::class.java.simpleName
    }

    private suspend fun fetchServerList(): String? {
        return withContext(Dispatchers.IO) {
            // The list's address is a resource, so each build points it at its own server.
            val request = Request.Builder()
                .url(Components.component.context.getString(R.string.speedtest_servers_url))
                .build()

            return@withContext try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext null

                    // A successful response with no body also yields null, which skips the upload.
                    val body = response.body?.string()
                    Log2.debug(TAG, "Ookla server list fetched: $body")
                    body
                }
            } catch (e: IOException) {
                Log2.info(TAG, "Failed to fetch Ookla server list", e)
                null
            }
        }
    }


    private fun onUploaded(task: Task<Any>) {
        Log2.debug(TAG, "Ookla server list uploaded")
    }

    private fun uploadServerList(serverListResponse: String) {
        // The cloud function receives the whole list text under the "content" key, and onUploaded
        // runs only when the call succeeds.
        ParseCloud
            .callFunctionInBackground<Any>(
                "parseOoklaServers",
                mapOf("content" to serverListResponse)
            )
            .onSuccess(::onUploaded)
            // Block until the upload has completed
            .waitForCompletion()
    }
}
