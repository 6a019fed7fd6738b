package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicClientStreamTransport

/**
 * Logger for [QuicClientStreamTransport].
 */
val slog: Logger = Logger.getInstance(QuicClientStreamTransport::class.java)
