/*
 * Exposes one shared Logger, created when the object is first accessed.
 */
package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.openapi.diagnostic.Logger

/**
 * Lazy-initialised logger for [QueuedByteChannel].
 */
object ConnectionLoggerHolder {
    /**
     * Log output appears under QueuedByteChannel's class name.
     */
    val logger: Logger = Logger.getInstance(QueuedByteChannel::class.java)
}
