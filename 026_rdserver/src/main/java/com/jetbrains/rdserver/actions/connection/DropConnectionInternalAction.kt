/*
 * Hides or shows an internal action that, when run, terminates the wire transport of every
 * serialization context in every remote client session. The companion function holds the teardown,
 * so it can be called without going through the action.
 */
package com.jetbrains.rdserver.actions.connection

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.sessions
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.socket.SocketWire
import com.jetbrains.rdserver.core.isConnected
import com.jetbrains.rdserver.protocol.ProtocolManager
import org.jetbrains.annotations.ApiStatus

class DropConnectionInternalAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // Runs update on a background thread, so the session scan there stays off the UI thread.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // Shown only in internal mode with at least one connected remote session; with no remote
    // sessions, any returns false and the action stays hidden.
    e.presentation.isVisible = application.isInternal &&
                               application.sessions(ClientKind.REMOTE).any { it.isConnected().value }
  }

  override fun actionPerformed(e: AnActionEvent) {
    terminateWireTransport()
  }

  companion object {
    val logger: Logger = Logger.getInstance(Companion::class.java)
    private val infoMessage = ""

    @ApiStatus.Internal
    fun terminateWireTransport() {
      logger.info(infoMessage)

      // Visits every remote session, connected or not; a null wire or transport is skipped by the
      // safe calls.
      application.sessions(ClientKind.REMOTE).forEach { session ->
        val serializationContexts = ProtocolManager.getInstance(session).getSerializationContexts().getAll()
        for (context in serializationContexts) {
          // only socket-based wires expose a transport that can be terminated
          val wire = context.getSession().getProtocol().getWire() as SocketWire<*>?
          wire?.getTransport()?.terminate()
        }
      }
    }
  }
}
