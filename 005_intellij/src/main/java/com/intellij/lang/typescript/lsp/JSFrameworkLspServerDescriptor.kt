/*
 * Configures a framework language server that runs on Node and starts through
 * JSFrameworkLsp4jServer. Of the LSP features it overrides, only completion is switched on;
 * semantic tokens, definition and type definition navigation, hover, document links, diagnostics,
 * formatting, references and colors are all off. Node arguments come from a registry value.
 * Initialization options carry the TypeScript service directory, converted to the Node target's
 * path form.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.lsp.api.customization.LspDocumentColorSupport
import com.intellij.platform.lsp.api.customization.LspDocumentLinkSupport
import org.eclipse.lsp4j.services.LanguageServer
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
abstract class JSFrameworkLspServerDescriptor(
  project: Project,
  override val activationRule: JSServiceSetActivationRule,
  presentableName: @Nls String,
) : JSLspServerDescriptor(project, activationRule, presentableName) {

  override val lsp4jServerClass: Class<out LanguageServer> = JSFrameworkLsp4jServer::class.java

  /**
   * Because these overrides are typed Nothing?, a subclass can only override them with null, so
   * the feature stays off.
   */
  override val lspSemanticTokensSupport: Nothing? = null

  override val lspGoToDefinitionSupport: Boolean = false

  override val lspGoToTypeDefinitionSupport: Boolean = false

  override val lspDocumentLinkSupport: LspDocumentLinkSupport? = null

  override val lspHoverSupport: Boolean = false

  override val lspCompletionSupport: BaseLspTypeScriptServiceCompletionSupport = BaseLspTypeScriptServiceCompletionSupport()

  override val lspDiagnosticsSupport: Nothing? = null

  override val lspFormattingSupport: Nothing? = null

  override val lspFindReferencesSupport: Nothing? = null

  override val lspDocumentColorSupport: LspDocumentColorSupport? = null

  override fun getCommandLineArgsFromRegistry(): String {
    return Registry.stringValue("typescript.service.lsp.node.arguments")
  }

  override fun createInitializationOptions(): Any {
    // The directory is looked up under a read action and comes back as a local path.
    val tsPath = runReadAction { getTypeScriptServiceDirectory(project) }
    // nodeTarget must already be set when this runs, or the !! throws; the local path is rewritten
    // into the form the Node target uses.
    val localPath = nodeTarget!!.convertLocalPathToTargetPath(tsPath)
    return createInitializationOptionsWithTS(localPath)
  }

  /**
   * This is the hook for subclasses that need a different options object around the same converted
   * TypeScript path.
   */
  protected open fun createInitializationOptionsWithTS(targetPath: String): Any {
    return InitializationOptionsWithTS(targetPath)
  }
}
