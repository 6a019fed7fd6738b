// Stand-in for the split-mode backend's record of where each client's focus is, as its frontend reports it.
package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.RdFocusLocation
import java.util.concurrent.ConcurrentHashMap

class BackendUserFocusHost private constructor() {
  @Volatile var currentFocus: RdFocusLocation? = null

  companion object {
    private val hosts = ConcurrentHashMap<ClientProjectSession, BackendUserFocusHost>()

    @JvmStatic fun getInstance(session: ClientProjectSession): BackendUserFocusHost = hosts.computeIfAbsent(session) { BackendUserFocusHost() }
  }
}
