package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.jetbrains.rd.platform.codeWithMe.events.ActivityCounter
import com.jetbrains.rd.platform.codeWithMe.events.LockedProperty
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.Frame
import java.nio.channels.ByteChannel

/** A byte channel with the state of its connection. */
interface Connection : Named {
  val connected: LockedProperty
  val byteChannel: ByteChannel
}

/** Describes a state change for the log. */
fun formatStateChange(old: ActivityCounter?, new: ActivityCounter): String = "$old -> $new"

/** Watches a session's connection: when it was refreshed last and the last frame seen. */
class SessionMonitor(val connection: Connection) {
  /**
   * Wall-clock milliseconds, 0 until the first refresh. Volatile so other threads see the latest
   * stamp.
   */
  @Volatile var lastRefresh = 0L
    private set
  @Volatile var lastFrame: Frame? = null
    private set

  fun refresh() { lastRefresh = System.currentTimeMillis() }
  /**
   * null clears the last frame.
   */
  fun reportFrame(frame: Frame?) { lastFrame = frame }
}

/** A kind of transport, by name. */
data class ConnectionStates(private val stateName: String) {
  /**
   * Instances with the same name are equal, so this type can serve as a key or a filter.
   */
  fun getStateName(): String = stateName
}
