package app.log.loki

import app.logging.Logger2
import kotlinx.serialization.json.JsonPrimitive
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends each line to Loki as its own entry, labelled with the level (the Logger2 method), the tag,
 * and the user once setTag names one. A throwable's stack trace follows the message.
 */
@Singleton
class LokiLogger @Inject constructor(private val client: LokiClient) : Logger2 {
    @Volatile
    private var user: String? = null

    override fun debug(tag: String?, message: String?) = push("debug", tag, message, null)

    override fun debug(tag: String?, message: String?, throwable: Throwable?) = push("debug", tag, message, throwable)

    override fun error(tag: String?, message: String?) = push("error", tag, message, null)

    override fun error(tag: String?, message: String?, throwable: Throwable?) = push("error", tag, message, throwable)

    override fun warning(tag: String?, message: String?) = push("warning", tag, message, null)

    override fun warning(tag: String?, message: String?, throwable: Throwable?) = push("warning", tag, message, throwable)

    override fun setTag(tag: String?) {
        user = tag
    }

    private fun push(level: String, tag: String?, message: String?, throwable: Throwable?) {
        val labels = mutableMapOf("level" to level)
        // An empty label value means no label to Loki, so absent ones are left out.
        if (!tag.isNullOrEmpty()) labels["tag"] = tag
        user?.takeIf { it.isNotEmpty() }?.let { labels["user"] = it }
        val line = if (throwable == null) "$message" else "$message\n${throwable.stackTraceToString()}"
        // Loki takes the time as a string of nanoseconds since the epoch.
        val time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()).toString()
        client.push(LokiLogRequest(listOf(LokiStream(labels, listOf(listOf(JsonPrimitive(time), JsonPrimitive(line)))))))
    }
}
