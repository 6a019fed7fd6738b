package com.jetbrains.rd.platform.codeWithMe.channel

import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.AckFrame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.Frame
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Sends and receives frames over a connection. */
interface FrameTransport {
  fun sendFrame(frame: Frame)
  fun start()
  fun start(lifetime: Lifetime, filter: (Frame) -> Boolean, handler: (Frame) -> Unit)
  fun onError(lifetime: Lifetime, handler: (Throwable) -> Unit)
  suspend fun receiveFrame(): AckFrame
  fun close()
}

/** A channel with a name for the log. */
class NamedChannel<T>(val name: String, val channel: Channel<T>)

/** A flow with a name for the log, whose values reach the handlers that pass the filter. */
class FlowSubscriber<T>(val name: String, private val flow: MutableSharedFlow<T>) {
  /**
   * Suspends while the flow's buffer is full and a subscriber is still collecting.
   */
  suspend fun emit(value: T) = flow.emit(value)

  /**
   * Never returns on its own, since a shared flow does not complete; it ends when the calling
   * coroutine is cancelled. Values the filter rejects are dropped.
   */
  suspend fun collect(filter: (T) -> Boolean, handler: (T) -> Unit) {
    flow.collect { if (filter(it)) handler(it) }
  }
}
