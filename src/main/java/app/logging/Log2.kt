/*
 * Routes app log calls through a lazily built composite logger, filtering each call by a level
 * read once from LogConfig when the object initialises. Every public method checks that level and
 * then calls getLogger(), which returns the cached composite or, under a lock, tries to build one
 * from the registered component's loggers. Until a component exists, calls go to an AndroidLogger
 * and nothing is cached, so later calls retry creation.
 */
package app.logging

import android.util.Log
import app.config2.LogConfig
import app.logging.di.AndroidLogger
import app.registry.Components

object Log2 {
    /**
     * Volatile so the unlocked read in getLogger sees a composite published by another thread.
     */
    @Volatile
    private var logger: CompositeLogger? = null
    /**
     * Captured once, so later changes to LogConfig.logLevel are not seen here.
     */
    private val logLevel = LogConfig.logLevel
    private val fallbackLogger = AndroidLogger()

    @JvmStatic
    fun debug(tag: String?, message: String?) {
        if (logLevel >= Log.DEBUG) getLogger().debug(tag, message)
    }

    @JvmStatic
    fun verbose(tag: String?, message: String?) {
        if (logLevel >= Log.VERBOSE) getLogger().error(tag, message)
    }

    @JvmStatic
    fun info(tag: String?, message: String?) {
        if (logLevel >= Log.DEBUG) getLogger().debug(tag, message)
    }

    @JvmStatic
    fun debug(tag: String?, message: String?, throwable: Throwable?) {
        if (logLevel >= Log.DEBUG) getLogger().debug(tag, message, throwable)
    }

    @JvmStatic
    fun verbose(tag: String?, message: String?, throwable: Throwable?) {
        if (logLevel >= Log.VERBOSE) getLogger().warning(tag, message, throwable)
    }

    @JvmStatic
    fun info(tag: String?, message: String?, throwable: Throwable?) {
        if (logLevel >= Log.DEBUG) getLogger().error(tag, message, throwable)
    }

    // Short forms: d and v log as debug and verbose do, log as the two-argument debug.
    @JvmStatic
    fun d(tag: String?, message: String?) = debug(tag, message)

    @JvmStatic
    fun d(tag: String?, message: String?, throwable: Throwable?) = debug(tag, message, throwable)

    @JvmStatic
    fun v(tag: String?, message: String?, throwable: Throwable?) = verbose(tag, message, throwable)

    @JvmStatic
    fun log(tag: String?, message: String?) = debug(tag, message)

    @JvmStatic
    fun error(tag: String?, message: String?, throwable: Throwable?) {
        if (logLevel >= Log.VERBOSE) getLogger().error(tag, message, throwable)
    }

    @JvmStatic
    fun setUserIdentifier(userIdentifier: String?) {
        if (logLevel >= Log.DEBUG) getLogger().setTag(userIdentifier)
    }

    // Double-checked lazy creation of the shared logger
    private fun getLogger(): Logger2 = logger ?: synchronized(this) {
        logger ?: createLogger()
    }

    @JvmStatic
    fun exceptionMessage(e: Exception?): String? {
        // A null input yields a fixed placeholder, while a non-null exception can still return
        // null when it carries no message.
        return if (null == e) "No exception message" else e.message
    }

    // Falls back to the Android logger while no component is registered
    private fun createLogger(): Logger2 =
            Components.component?.let { appComponent ->
                val list = mutableListOf<Logger2>()
                list.add(appComponent.log)
                // Every line also goes to Loki.
                list.add(appComponent.lokiLogger)
                logger = CompositeLogger(list)
                // Copies the fallback logger's tag onto the new composite before it is returned.
                logger?.setTag(fallbackLogger.tag)
                logger
            } ?: fallbackLogger
}
