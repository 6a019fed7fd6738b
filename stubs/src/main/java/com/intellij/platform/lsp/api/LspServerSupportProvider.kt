// Stand-in for the host platform's provider of LSP servers: told of each opened file, it may ask for its server.
package com.intellij.platform.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface LspServerSupportProvider {
  fun fileOpened(project: Project, file: VirtualFile, serverStarter: LspServerStarter)

  /** Starts the server a descriptor describes, unless it runs already. */
  interface LspServerStarter {
    fun ensureServerStarted(descriptor: LspServerDescriptor)
  }
}
