/*
 * Exposes one shared Logger, created when the object is first accessed.
 */
package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.openapi.diagnostic.Logger

/**
 * Lazy-initialised logger for [ByteChannelTransport].
 */
object ServiceLoggerHolder {
    /**
     * Log output appears under ByteChannelTransport's class name.
     */
    val logger: Logger = Logger.getInstance(ByteChannelTransport::class.java)
}
