// Stand-in for the backend's permissions of one client in a project; a client may write files only once the host
// grants it.
package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class ClientPermissionManager private constructor(private val session: ClientProjectSession) {
  @Volatile var fileWriteAccess = false

  fun hasFileWriteAccess(): Boolean = fileWriteAccess

  /** Whether the client may see [file]: those of its project's folder. */
  fun isVisible(file: VirtualFile): Boolean = session.project.basePath?.let { file.path == it || file.path.startsWith("$it/") } ?: true

  companion object {
    private val managers = ConcurrentHashMap<ClientProjectSession, ClientPermissionManager>()

    fun getInstance(session: ClientProjectSession): ClientPermissionManager = managers.computeIfAbsent(session) { ClientPermissionManager(it) }
  }
}
