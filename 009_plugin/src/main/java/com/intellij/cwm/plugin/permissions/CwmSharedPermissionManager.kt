/*
 * Project service that keeps a permission model per client session and tells every listener after
 * each change. A session never set reads as not allowed to edit or run. Each listener is removed
 * when the lifetime it was added with ends.
 */
package com.intellij.cwm.plugin.permissions

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.permissions.SharedPermissionManagerListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The permissions of each client of the project's session (read-only until set), and who listens to changes. */
@Service(Service.Level.PROJECT)
class CwmSharedPermissionManager {
  private val models = ConcurrentHashMap<ClientProjectSession, ClientPermissionModel>()
  /**
   * Copy-on-write lets forEach run while listeners are added or removed on other threads.
   */
  private val listeners = CopyOnWriteArrayList<SharedPermissionManagerListener>()

  fun addListener(lifetime: Lifetime, listener: SharedPermissionManagerListener) {
    listeners.add(listener)
    // Removes the listener on termination, so it is not called after its lifetime ends.
    lifetime.onTermination { listeners.remove(listener) }
  }

  /**
   * The read-only default is returned but not stored.
   */
  fun getClientPermissionModel(session: ClientProjectSession): ClientPermissionModel = models[session] ?: ClientPermissionModel(false, false)

  fun setClientPermissionModel(session: ClientProjectSession, model: ClientPermissionModel) {
    models[session] = model
    // Called on the setting thread after the map update, so listeners read the new model; this
    // happens even if the model did not change.
    listeners.forEach { it.permissionsChanged() }
  }

  companion object {
    fun getInstance(project: Project): CwmSharedPermissionManager = project.service()
  }
}
