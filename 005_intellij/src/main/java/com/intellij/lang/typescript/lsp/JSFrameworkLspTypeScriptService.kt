/*
 * Ties the TypeScript service's file and availability checks to the activation rule, so the
 * service and the LSP server agree on where they run. All three overrides are final, so subclasses
 * cannot loosen these checks.
 */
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
   * This checks only whether the server is enabled for the file; whether a server binary exists is
   * left to ensureServiceAvailable.
   */
  final override fun isAcceptable(file: VirtualFile): Boolean {
    return activationRule.isLspServerEnabled(project, file)
  }

  // Context is checked by the activation rule in isAcceptable
  final override fun isDisabledByContext(context: VirtualFile): Boolean {
    return false
  }

  /**
   * The loader looks up an absolute server path, refreshing if needed; a null path makes the
   * service unavailable.
   */
  final override fun ensureServiceAvailable(): Boolean {
    return activationRule.isLspServerAvailable(project)
  }
}
