package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.openapi.diagnostic.Logger

/**
 * Lazy-initialised logger for [GuestChannel].
 */
object ServiceLoggerHolder {
    val logger: Logger = Logger.getInstance(GuestChannel::class.java)
}
