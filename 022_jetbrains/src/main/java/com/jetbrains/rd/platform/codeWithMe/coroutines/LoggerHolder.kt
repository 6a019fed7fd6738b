/*
 * Exposes one ChannelConnection logger both as a top-level value and through LoggerHolder.
 */
package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for [ChannelConnection].
 */
val log: Logger = Logger.getInstance(ChannelConnection::class.java)

object LoggerHolder {
    fun getLog(): Logger = log
}
