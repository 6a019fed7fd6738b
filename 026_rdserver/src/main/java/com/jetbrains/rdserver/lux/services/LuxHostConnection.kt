package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import java.util.concurrent.CopyOnWriteArrayList

/** The remote-UI connection of one client; the controller's is the one windows are bound to. */
class LuxHostConnection(val session: ClientAppSession) {
  val isControllerConnection: Boolean get() = session.isController

  companion object {
    /**
     * Lookups iterate over a snapshot, while connects and disposals change the list.
     */
    private val connections = CopyOnWriteArrayList<LuxHostConnection>()

    /** A client's remote UI connected: the windows waiting for a controller get bound. */
    fun connect(session: ClientAppSession): LuxHostConnection =
      LuxHostConnection(session).also { connection ->
        connections.add(connection)
        // The connection leaves the list when its session is disposed, so the controller lookup
        // never returns a disposed connection.
        Disposer.register(session) { connections.remove(connection) }
        // The connection is attached only after it is listed and tied to its session.
        LuxHostService.getInstance().attachConnection(connection)
      }

    /**
     * The first controller connection in connect order, or null if there is none.
     */
    fun getControllerInstance(): LuxHostConnection? = connections.firstOrNull { it.isControllerConnection }
  }
}

/** Binds the adapter's window to the client of [connection]. */
internal fun LuxComponentAdapter.bindTo(connection: LuxHostConnection) {
  session = connection.session
}
