/*
 * Serves the TypeScript service interface from an LSP server that the platform runs for a support
 * provider class. Each use of the server looks it up afresh through the server manager and takes
 * the first server running for the provider, so nothing is cached, and while none runs the methods
 * return null or report the service as not created. Highlighting turns the server's diagnostics
 * for a file into annotation errors. Quick info opens the file at the server and sends a hover
 * request. Custom tsserver commands go out as a workspace command.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.platform.lsp.api.LspServerSupportProvider
import com.intellij.platform.lsp.impl.highlighting.DiagnosticAndQuickFixes
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.eclipse.lsp4j.ExecuteCommandParams
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import java.util.concurrent.Future

/**
 * A TypeScript service answered by the LSP server that [providerClass] has the host start (a framework's server that
 * runs TypeScript itself): errors are the diagnostics the server publishes, quick info is its hover.
 */
abstract class BaseLspTypeScriptService(
  protected val project: Project,
  protected val providerClass: Class<out LspServerSupportProvider>,
) : TypeScriptService {

  /**
   * Read anew on each access, so a server that stopped or started is seen at once; when several
   * run for the provider, only the first counts.
   */
  private val server: LspServer? get() = LspServerManager.getInstance(project).getServersForProvider(providerClass).firstOrNull()

  /**
   * Falls back to the provider class's simple name while no server runs, so a name is always
   * available.
   */
  override fun getName(): String = server?.descriptor?.presentableName ?: providerClass.simpleName

  /**
   * After this the server property yields null until a server for the provider is running again.
   */
  override fun restart() = LspServerManager.getInstance(project).stopServers(providerClass)

  override val typeEvaluationSupport: TypeScriptServiceEvaluationSupport
    get() = throw UnsupportedOperationException("${getName()} evaluates no types")

  override fun isServiceCreated(): Boolean = server != null

  /**
   * Any file is offered for highlighting while a server runs; the file itself is not checked here.
   */
  override fun canHighlight(file: PsiFile): Boolean = isServiceCreated()

  /** Which diagnostics of the server are problems; the others are shown as information. */
  protected open val annotationErrorFilter: LspAnnotationErrorFilter = LspAnnotationErrorFilter { true }

  override suspend fun highlightSuspending(file: PsiFile): List<JSAnnotationError>? {
    // A file with no virtual file gets null rather than an empty list.
    val virtualFile = file.virtualFile ?: return null
    val server = server ?: return null
    // Each diagnostic becomes one error with no quick fixes, carrying its source and the filter
    // that decides whether it counts as a problem.
    return server.getDiagnostics(virtualFile).map {
      LspAnnotationError(project, DiagnosticAndQuickFixes(it, emptyList()), virtualFile.path, it.source, annotationErrorFilter)
    }
  }

  override fun getQuickInfoAt(usageElement: PsiElement, originalFile: VirtualFile): Future<TypeScriptQuickInfoResponse?>? {
    val server = server ?: return null
    // Without a document no position can be computed, so no request is sent.
    val document = FileDocumentManager.getInstance().getDocument(originalFile) ?: return null
    // The file is opened at the server before the hover request that names it by URI.
    server.ensureOpened(originalFile)
    // Turns the element's offset into a line and column matched against the file text the server
    // holds.
    val position = getPositionMatchingTextAtServer(originalFile, document, usageElement.textOffset)
    // The mapping below runs when the server answers; a hover with no contents gives a null
    // response rather than a failed future.
    return server.server.textDocumentService.hover(HoverParams(TextDocumentIdentifier(server.uri(originalFile)), position)).thenApply { hover ->
      val contents = hover?.contents ?: return@thenApply null
      // Contents are either one markup value or a list of plain and marked strings, and a list is
      // joined line by line.
      val text = if (contents.isRight) contents.right.value else contents.left.joinToString("\n") { if (it.isLeft) it.left else it.right.value }
      // a hover in markdown: the declaration in a fenced block, then its documentation
      val declaration = Regex("```\\w*\\n([\\s\\S]*?)\\n```").find(text)
      // For "```ts\nfunction f(): void\n```\nCalls g." the display is "function f(): void" and the
      // documentation is "Calls g.". Without a fenced block the whole text is displayed and
      // documentation is null, as it is when nothing remains after the block is removed.
      TypeScriptQuickInfoResponse(displayString = declaration?.groupValues?.get(1) ?: text,
                                  documentation = declaration?.let { text.removeRange(it.range).trim() }?.ifEmpty { null })
    }
  }

  /** Hands a tsserver command to the server (as the workspace command `typescript.tsserverRequest`); null when it has no answer. */
  suspend fun handleCustomTsServerCommand(command: String, arguments: JSLanguageServiceObject?, requiresTypeEvaluationSupport: Boolean): JsonElement? {
    // A command that needs type evaluation is not sent at all while evaluation is off.
    if (requiresTypeEvaluationSupport && !isTypeEvaluationEnabled()) return null
    val server = server ?: return null
    // Waits for the server's answer; an answer that is not a JSON element gives null.
    return server.sendRequestSync { it.workspaceService.executeCommand(ExecuteCommandParams("typescript.tsserverRequest", listOf(command, arguments))) } as? JsonElement
  }
}
