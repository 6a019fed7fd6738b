package com.jetbrains.rdserver.terminal

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.terminal.ui.TerminalWidget
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import java.util.concurrent.atomic.AtomicInteger

/** The project's terminals as remote clients reach them: each bound terminal's connector under its session id. */
class BackendTerminalManager {
  /** True while a terminal is being created and bound. */
  val terminalCreationInProcess = Property(false)

  /** The bound terminals by session id, each until its connector closes. */
  val terminals: IMutableViewableMap<String, BackendTtyConnector> = ViewableMap()
  /**
   * Source of the session ids; the first bound terminal gets "terminal-1".
   */
  private val lastId = AtomicInteger()

  companion object {
    fun getInstance(project: Project): BackendTerminalManager = project.service<BackendTerminalManager>()

    /** Gives [widget]'s backend connector a session id and lists it until it closes; a widget without one is left unbound. */
    fun bindTerminal(project: Project, widget: TerminalWidget) {
      // Only a BackendTtyConnector can be listed; any other connector is logged and skipped.
      val connector = widget.ttyConnector as? BackendTtyConnector
      if (connector == null) {
        LOG.warn("Terminal ${widget.ttyConnector?.name} has no backend connector, not bound")
        return
      }
      val manager = getInstance(project)
      // incrementAndGet keeps ids unique even when terminals are bound from several threads.
      val sessionId = "terminal-${manager.lastId.incrementAndGet()}"
      connector.sessionId = sessionId
      manager.terminals[sessionId] = connector
      // Tied to the connector's lifetime, so closing the connector drops its entry.
      connector.lifetime.onTermination { manager.terminals.remove(sessionId) }
    }
  }
}
