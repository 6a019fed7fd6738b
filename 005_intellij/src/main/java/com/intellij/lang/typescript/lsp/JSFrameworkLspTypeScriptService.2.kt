package com.intellij.lang.typescript.lsp

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerSupportProvider
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class JSFrameworkLspTypeScriptService(
  project: Project,
  providerClass: Class<out LspServerSupportProvider>,
  private val activationRule: LspServerActivationRule,
) : BaseLspTypeScriptService(project, providerClass) {

  /**
   * Context never disables the service; acceptance is decided per file in isAcceptable through the
   * activation rule.
   */
  final override fun isDisabledByContext(context: VirtualFile): Boolean {
    return false
  }

  /**
   * Availability is checked per project, independent of any file.
   */
  final override fun ensureServiceAvailable(): Boolean {
    return activationRule.isLspServerAvailable(project)
  }

  final override fun isAcceptable(file: VirtualFile): Boolean {
    return activationRule.isLspServerEnabled(project, file)
  }

}
