package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.coroutines.formatStateChange
import com.jetbrains.rd.platform.codeWithMe.events.ActivityCounter
import com.jetbrains.rd.platform.codeWithMe.events.LockedProperty
import java.util.concurrent.BlockingDeque

/** A QUIC stream: the bytes received, the bytes to send and the wake-ups of the thread that moves them. */
abstract class QuicStreamTransport {
  /**
   * The category is the concrete subclass.
   */
  protected val logger: Logger = Logger.getInstance(javaClass)

  abstract val name: String
  abstract val receivedQueue: BlockingDeque<ByteArray>
  abstract val toSendQueue: BlockingDeque<ByteArray>
  abstract val wakeupQueue: BlockingDeque<Boolean>

  abstract fun getConnected(): LockedProperty

  /**
   * Prefixed with the stream's name so lines of several streams can be told apart.
   */
  protected fun describeStateChange(old: ActivityCounter?, new: ActivityCounter): String = "$name: ${formatStateChange(old, new)}"
}
