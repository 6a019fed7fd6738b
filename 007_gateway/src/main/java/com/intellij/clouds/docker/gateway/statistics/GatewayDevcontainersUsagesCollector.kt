/*
 * Keeps each dev-container connection event in memory and logs it.
 */
package com.intellij.clouds.docker.gateway.statistics

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Usage events of dev-container connections.
 */
object GatewayDevcontainersUsagesCollector {
  /**
   * error holds the class of the failure, or null for a connection that succeeded.
   */
  data class ConnectionEvent(val sshUsed: Boolean, val firstConnection: Boolean, val error: Class<out Throwable>?)

  /**
   * The list is copy-on-write, so readers can iterate while other threads add events.
   */
  val events = CopyOnWriteArrayList<ConnectionEvent>()

  fun onConnection(sshUsed: Boolean, firstConnection: Boolean, error: Class<out Throwable>?) {
    events.add(ConnectionEvent(sshUsed, firstConnection, error))
    Logger.getInstance(GatewayDevcontainersUsagesCollector::class.java).info("connection: ssh=$sshUsed first=$firstConnection error=${error?.simpleName}")
  }
}
