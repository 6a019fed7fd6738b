package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.openapi.diagnostic.Logger

/**
 * Lazy-initialised logger for [QueuedConnection].
 */
object ConnectionLoggerHolder {
    val logger: Logger = Logger.getInstance(QueuedConnection::class.java)
}
