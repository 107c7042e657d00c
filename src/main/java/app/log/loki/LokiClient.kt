package app.log.loki

import android.content.Context
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import pl.rendator.sdk.R
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pushes log streams to Loki's push API at the address the loki_push_url setting gives.
 */
@Singleton
class LokiClient @Inject constructor(context: Context) {
    private val url = context.getString(R.string.loki_push_url)
    private val client = OkHttpClient()

    /**
     * Sent on OkHttp's threads, so any thread may call it. A failed push is dropped: logging the
     * failure through Log2 would come back here.
     */
    fun push(request: LokiLogRequest) {
        val body = Json.encodeToString(LokiLogRequest.serializer(), request).toRequestBody(JSON)
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
