// Stand-in for the host platform's LSP client of a project: tells the registered LSP server support providers of each
// opened file, starts the servers they ask for (one per provider and descriptor class) and stops them with the project.
package com.intellij.platform.lsp.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class LspServerManager(private val project: Project) : Disposable {
  private val servers = CopyOnWriteArrayList<LspServer>()

  fun getServersForProvider(providerClass: Class<out LspServerSupportProvider>): List<LspServer> =
    servers.filter { it.providerClass == providerClass }

  /** What the host does when an editor opens [file]. */
  fun fileOpened(file: VirtualFile) {
    for (provider in EP_NAME.extensionList) {
      provider.fileOpened(project, file, object : LspServerSupportProvider.LspServerStarter {
        override fun ensureServerStarted(descriptor: LspServerDescriptor) = synchronized(servers) {
          if (servers.none { it.providerClass == provider.javaClass && it.descriptor.javaClass == descriptor.javaClass }) {
            try {
              servers += LspServer(provider.javaClass, descriptor)
            }
            catch (e: Exception) {
              Logger.getInstance(LspServerManager::class.java).warn("${descriptor.presentableName} LSP server did not start: $e")
            }
          }
        }
      })
    }
  }

  fun stopServers(providerClass: Class<out LspServerSupportProvider>) {
    getServersForProvider(providerClass).forEach { servers.remove(it); it.stop() }
  }

  override fun dispose() {
    servers.forEach { it.stop() }
    servers.clear()
  }

  companion object {
    val EP_NAME = ExtensionPointName<LspServerSupportProvider>("com.intellij.platform.lsp.serverSupportProvider")

    @JvmStatic
    fun getInstance(project: Project): LspServerManager = project.service()
  }
}
