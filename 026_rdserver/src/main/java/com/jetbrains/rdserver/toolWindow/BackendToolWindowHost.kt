package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.rd.util.lifetime.Lifetime

/** Binds the tool windows that clients' frontends show to the project: one [BackendToolWindow] a client and id. */
@Service(Service.Level.PROJECT)
class BackendToolWindowHost(private val project: Project) {
  /** Makes [session]'s window [id] over [model], filled by the factory a plugin registers for the id, until [lifetime] ends. */
  fun createToolWindow(session: ClientProjectSession, id: String, model: BeToolWindow, lifetime: Lifetime): BackendToolWindow {
    // Never reset, so it tells whether any window was ever bound while this process runs.
    active = true
    val window = BackendToolWindow(id, session, model, findToolWindowFactory(id), lifetime)
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    // Registered before init, so lookups by id during init already reach this window.
    manager.register(window, model)
    // unregisterToolWindow keys on ClientId.current, hence the client's id around the call.
    lifetime.onTermination { com.intellij.codeWithMe.ClientId.withClientId(session.clientId) { manager.unregisterToolWindow(id) } }
    window.init()
    return window
  }

  companion object {
    @Volatile private var active = false

    fun getInstance(project: Project): BackendToolWindowHost = project.getService(BackendToolWindowHost::class.java)

    /** Whether a client's tool window has been bound. */
    fun isBackendHostActive(): Boolean = active

    /** Whether the backend runs with no UI, where the clients' windows get no content here. */
    fun isHeadlessMode(): Boolean = ApplicationManager.getApplication().isHeadlessEnvironment
  }
}
