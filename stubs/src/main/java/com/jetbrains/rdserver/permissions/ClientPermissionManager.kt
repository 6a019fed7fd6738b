// Stand-in for the backend's permissions of one client in a project; a client may write files only once the host
// grants it.
package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession
import java.util.concurrent.ConcurrentHashMap

class ClientPermissionManager private constructor() {
  @Volatile var fileWriteAccess = false

  fun hasFileWriteAccess(): Boolean = fileWriteAccess

  companion object {
    private val managers = ConcurrentHashMap<ClientProjectSession, ClientPermissionManager>()

    fun getInstance(session: ClientProjectSession): ClientPermissionManager = managers.computeIfAbsent(session) { ClientPermissionManager() }
  }
}
