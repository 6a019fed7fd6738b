package com.intellij.lang.typescript.lsp

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerSupportProvider
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class JSFrameworkLspServerSupportProvider(
  private val activationRule: LspServerActivationRule,
) : LspServerSupportProvider {

  abstract fun createLspServerDescriptor(project: Project): JSFrameworkLspServerDescriptor

  /**
   * Final, so every subclass starts a server only for files the activation rule accepts; a new
   * descriptor is built on each qualifying open.
   */
  final override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LspServerSupportProvider.LspServerStarter) {
    if (activationRule.isLspServerEnabledAndAvailable(project, file)) {
      serverStarter.ensureServerStarted(createLspServerDescriptor(project))
    }
  }

}
