package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.BePopupsModel
import java.util.concurrent.ConcurrentHashMap

/** The popups and balloons the backend shows on one client ([uiModel]); it ends with the client's session. */
class BackendPopupModelHost private constructor(val session: ClientAppSession) : Disposable {
  val uiModel = BePopupsModel()

  override fun dispose() {
    // Removed first, so the session stops mapping to this host before its models are cleared.
    hosts.remove(session)
    uiModel.beBalloons.clear()
    uiModel.activePopups.clear()
  }

  companion object {
    private val hosts = ConcurrentHashMap<ClientAppSession, BackendPopupModelHost>()

    fun getInstance(session: ClientAppSession): BackendPopupModelHost =
      hosts.computeIfAbsent(session) { BackendPopupModelHost(it).also { host -> Disposer.register(it, host) } }
  }
}
