package com.intellij.lang.typescript.lsp

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.lsp.api.customization.LspDocumentColorSupport
import com.intellij.platform.lsp.api.customization.LspDocumentLinkSupport
import org.eclipse.lsp4j.services.LanguageServer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class JSFrameworkLspServerDescriptor(
  project: Project,
  override val activationRule: JSServiceSetActivationRule,
  presentableName: String,
) : JSLspServerDescriptor(project, activationRule, presentableName) {

  override val lsp4jServerClass: Class<out LanguageServer> = JSFrameworkLsp4jServer::class.java

  /**
   * Of these features, only completion gets a support object; the others are switched off with
   * null or false.
   */
  override val lspSemanticTokensSupport: Nothing? = null

  override val lspCompletionSupport: BaseLspTypeScriptServiceCompletionSupport = BaseLspTypeScriptServiceCompletionSupport()

  override val lspHoverSupport: Boolean = false

  override val lspGoToDefinitionSupport: Boolean = false

  override val lspGoToTypeDefinitionSupport: Boolean = false

  override val lspDocumentLinkSupport: LspDocumentLinkSupport? = null

  override val lspDiagnosticsSupport: Nothing? = null

  override val lspFormattingSupport: Nothing? = null

  override val lspFindReferencesSupport: Nothing? = null

  override val lspDocumentColorSupport: LspDocumentColorSupport? = null

  override fun getCommandLineArgsFromRegistry(): String {
    return Registry.stringValue("typescript.service.lsp.node.arguments")
  }

  override fun createInitializationOptions(): Any {
    // The service directory is looked up inside a read action.
    val typeScriptPath = runReadAction { getTypeScriptServiceDirectory(project) }
    // Throws if no Node target is set, so initialization options can only be built once one
    // exists.
    val nodeTarget = nodeTarget!!
    // The server gets the TypeScript path as seen from the Node target, not the local path.
    val targetPath = nodeTarget.convertLocalPathToTargetPath(typeScriptPath)
    return createInitializationOptionsWithTS(targetPath)
  }

  protected open fun createInitializationOptionsWithTS(targetPath: String): Any {
    // Tells the server where the TypeScript SDK is located
    return object {
      val typescript = object {
        val tsdk = targetPath
      }
    }
  }
}
