/*
 * Keeps one settings manager per client session, registered with Disposer under that session so it
 * is disposed with it. Each manager hands out one component cache per project.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

/** The backend settings pages of one session: disposed with it; a cache of shown components per project. */
class ThinClientRemoteSettingsManager private constructor() : Disposable {
  private val caches = ConcurrentHashMap<Any, DirectTransferComponentsCache>()

  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    caches.computeIfAbsent(project ?: this) { DirectTransferComponentsCache() }

  override fun dispose() = caches.clear()

  companion object {
    private val managers = ConcurrentHashMap<ClientAppSession, ThinClientRemoteSettingsManager>()

    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager = managers.computeIfAbsent(session) {
      ThinClientRemoteSettingsManager().also { manager -> Disposer.register(session, manager) }
    }
  }
}
