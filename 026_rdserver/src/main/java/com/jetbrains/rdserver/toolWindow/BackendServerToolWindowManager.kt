package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The project's tool window manager on the backend: the host's own windows as before, and for each client the
 * windows its frontend shows, whose state is the client's model; calls act on the current client's window.
 */
class BackendServerToolWindowManager(private val project: Project) : ToolWindowManagerImpl(project) {
  /**
   * Keyed by client and window id, so two clients' windows of the same id are kept apart.
   */
  private val clientWindows = ConcurrentHashMap<Pair<ClientId, String>, Pair<BackendToolWindow, BeToolWindow>>()
  /**
   * One map per client, made on first request and kept for the project's life.
   */
  private val clientModels = ConcurrentHashMap<ClientId, IMutableViewableMap<String, BeToolWindow>>()

  /**
   * The tool-window models [session]'s frontend hands over, by id: each gets its window from [BackendToolWindowHost],
   * kept until the model is removed or replaced, or the project closes.
   */
  fun getClientToolWindowModels(session: ClientProjectSession): IMutableViewableMap<String, BeToolWindow> =
    clientModels.computeIfAbsent(session.clientId) {
      ViewableMap<String, BeToolWindow>().apply {
        // Each added model gets a window with its own lifetime; removing or replacing the id ends
        // that lifetime, which unregisters the window.
        view(project.lifetime) { lifetime, id, model -> BackendToolWindowHost.getInstance(project).createToolWindow(session, id, model, lifetime) }
      }
    }

  /** The current client's window of that id, else the host's. */
  override fun getToolWindow(id: String?): ToolWindow? = id?.let { clientWindows[ClientId.current to it]?.first } ?: super.getToolWindow(id)

  internal fun register(window: BackendToolWindow, model: BeToolWindow) {
    clientWindows[window.session.clientId to window.id] = window to model
  }

  private fun clientModel(id: String) = clientWindows[ClientId.current to id]?.second

  fun isActiveToolWindow(id: String): Boolean = clientModel(id)?.state?.valueOrNull == BeToolWindowState.Active

  fun showToolWindow(id: String) {
    // Showing never lowers an Active window to Shown; a client without this window is left
    // untouched.
    val (window, model) = clientWindows[ClientId.current to id] ?: return
    window.createContentIfNeeded()
    if (model.state.valueOrNull != BeToolWindowState.Active) model.state.set(BeToolWindowState.Shown)
  }

  fun hideToolWindow(id: String, hideSide: Boolean) {
    clientModel(id)?.state?.set(BeToolWindowState.Hidden)
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    // A client without its own window of this id falls back to the host's activation.
    val (window, model) = clientWindows[ClientId.current to id] ?: return super.activateToolWindow(id, runnable, autoFocusContents)
    window.createContentIfNeeded()
    model.state.set(BeToolWindowState.Active)
    runnable?.run()
  }

  fun unregisterToolWindow(id: String) {
    // Removes only the current client's entry, which is why the termination handler sets the
    // client id first.
    val (window, _) = clientWindows.remove(ClientId.current to id) ?: return
    Disposer.dispose(window.disposable)
  }

  /** The host's own window of that id, if the host has one. */
  fun getHostToolWindow(id: String): ToolWindow? = super.getToolWindow(id)
}
