// Stand-in for the host platform's description of an LSP server: how its process starts, which files it serves, what
// it is asked for, and how paths are mapped; the platform's client speaks LSP with the process it starts.
package com.intellij.platform.lsp.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import com.intellij.platform.lsp.api.customization.LspDocumentColorSupport
import com.intellij.platform.lsp.api.customization.LspDocumentLinkSupport
import org.eclipse.lsp4j.services.LanguageServer

abstract class LspServerDescriptor(val project: Project, val presentableName: String, vararg val roots: VirtualFile) {
  protected val LOG: Logger = Logger.getInstance(javaClass)

  abstract fun isSupportedFile(file: VirtualFile): Boolean

  abstract fun createCommandLine(): GeneralCommandLine

  open fun startServerProcess(): OSProcessHandler = createCommandLine().createProcessHandler()

  open fun createInitializationOptions(): Any? = null

  open fun getFilePath(file: VirtualFile): String = file.path

  open fun findLocalFileByPath(path: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(path)

  open val lspServerListener: LspServerListener? = null

  open val lsp4jServerClass: Class<out LanguageServer> = LanguageServer::class.java

  /**
   * This stub's LspServer and LspServerManager read none of these support settings; they only send
   * file text and collect published diagnostics.
   */
  open val lspSemanticTokensSupport: Any? = null
  open val lspCompletionSupport: LspCompletionSupport? = LspCompletionSupport()
  open val lspHoverSupport: Boolean = true
  open val lspGoToDefinitionSupport: Boolean = true
  open val lspGoToTypeDefinitionSupport: Boolean = true
  open val lspDocumentLinkSupport: LspDocumentLinkSupport? = null
  open val lspDiagnosticsSupport: Any? = null
  open val lspFormattingSupport: Any? = null
  open val lspFindReferencesSupport: Any? = null
  open val lspDocumentColorSupport: LspDocumentColorSupport? = null
}
