package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.openapi.diagnostic.Logger

/**
 * Lazy-initialised logger for [QueuedByteChannel].
 * Avoids creating the [Logger] instance until it is first accessed.
 */
object SessionLoggerHolder {
    val logger: Logger = Logger.getInstance(QueuedByteChannel::class.java)
}
