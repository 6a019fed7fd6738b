package com.jetbrains.rd.platform.codeWithMe.connect.retry

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.channel.FrameTransport
import com.jetbrains.rd.platform.codeWithMe.coroutines.ConnectionStates
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.Frame
import com.jetbrains.rd.util.lifetime.Lifetime

/** A transport made by a [ConnectionProvider], with the frame that opens its handshake. */
interface TransportInfo {
  fun getName(): String
  fun getFrameData(): ByteArray
  fun getChannel(): FrameChannel
  fun setRetryCount(count: Int)
  fun transport(): FrameTransport
}

/** Frames to the other side and from it. */
interface FrameChannel {
  fun send(frame: Frame)
  suspend fun receive(): Frame
}

/** Makes one kind of transport. */
interface ConnectionProvider {
  fun getName(): String
  fun getTransportType(): ConnectionStates
  /**
   * null when this provider could not make a transport.
   */
  suspend fun createTransport(lifetime: Lifetime): TransportInfo?
}

/** Holds the providers and races them for a connection. */
interface TransportCreatorProvider {
  fun getCreators(): List<ConnectionProvider>
  fun addCreator(creator: ConnectionProvider)
  fun addCreators(creators: List<ConnectionProvider>)
  /**
   * The providers of one transport type; two ConnectionStates are equal when their names are.
   */
  fun getCreators(transportType: ConnectionStates): List<ConnectionProvider>
  /**
   * null when none of the providers gave a transport.
   */
  suspend fun connect(lifetime: Lifetime): TransportInfo?
}

internal object TransportLogs {
  /**
   * Every caller of logger() shares this one logger, whose category is TransportCreatorRegistry's
   * class name.
   */
  private val logger = Logger.getInstance(TransportCreatorRegistry::class.java)
  fun getLogger(): Logger = logger
}

internal fun logger(): Logger = TransportLogs.getLogger()
