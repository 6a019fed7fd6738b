/*
 * Exposes one shared Logger, created when the object is first accessed.
 */
package com.jetbrains.rd.platform.codeWithMe.entrycache

import com.intellij.openapi.diagnostic.Logger

/**
 * Lazy-initialised logger for [WireEntryCache].
 */
object RetryLoggerHolder {
    /**
     * Log output appears under WireEntryCache's class name.
     */
    val logger: Logger = Logger.getInstance(WireEntryCache::class.java)
}
