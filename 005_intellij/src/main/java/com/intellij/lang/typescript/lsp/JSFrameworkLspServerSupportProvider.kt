/*
 * Starts a framework language server when a file is opened, but only if the activation rule
 * reports the server as both enabled for that file and available for the project; subclasses just
 * build the descriptor.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerSupportProvider
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class JSFrameworkLspServerSupportProvider(private val activationRule: LspServerActivationRule): LspServerSupportProvider {

  abstract fun createLspServerDescriptor(project: Project): JSFrameworkLspServerDescriptor

  final override fun fileOpened(
    project: Project,
    file: VirtualFile,
    serverStarter: LspServerSupportProvider.LspServerStarter,
  ) {
    if (activationRule.isLspServerEnabledAndAvailable(project, file)) {
      // A new descriptor is built on each qualifying open; the rule check alone decides whether a
      // start is requested.
      serverStarter.ensureServerStarted(createLspServerDescriptor(project))
    }
  }
}
