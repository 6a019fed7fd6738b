// Stand-in for the host platform's running LSP server: the descriptor's process spoken to over its stdio with lsp4j;
// initialized with the descriptor's options, it sends the files it is asked about (again when their text changed) and
// keeps the diagnostics the server publishes for each.
package com.intellij.platform.lsp.api

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class LspServer internal constructor(val providerClass: Class<out LspServerSupportProvider>, val descriptor: LspServerDescriptor) {
  private val handler = descriptor.startServerProcess()
  private val diagnostics = ConcurrentHashMap<String, CompletableFuture<List<Diagnostic>>>()
  private val sent = HashMap<String, Pair<Int, String>>()

  /**
   * This client ignores the server's messages and telemetry and answers every message request with
   * null; it keeps only published diagnostics.
   */
  private val client = object : LanguageClient {
    override fun publishDiagnostics(params: PublishDiagnosticsParams) {
      // If the future is already completed, a completed future holding the new list replaces it,
      // so later readers get the newest diagnostics.
      diagnosticsOf(params.uri).let { if (!it.complete(params.diagnostics)) diagnostics[params.uri] = CompletableFuture.completedFuture(params.diagnostics) }
    }
    override fun telemetryEvent(`object`: Any?) {}
    override fun showMessage(messageParams: MessageParams?) {}
    override fun showMessageRequest(requestParams: ShowMessageRequestParams?): CompletableFuture<MessageActionItem?> = CompletableFuture.completedFuture(null)
    override fun logMessage(message: MessageParams?) {}
  }

  /** The server, as lsp4j speaks to it. */
  val server: LanguageServer

  init {
    val process = handler.process
    // The server's stderr is read and thrown away, so its output cannot fill the pipe.
    Thread { process.errorStream.transferTo(java.io.OutputStream.nullOutputStream()) }.apply { isDaemon = true }.start()
    val launcher = Launcher.Builder<LanguageServer>().setLocalService(client).setRemoteInterface(descriptor.lsp4jServerClass)
      .setInput(process.inputStream).setOutput(process.outputStream).create()
    launcher.startListening()
    server = launcher.remoteProxy
    val params = InitializeParams().apply {
      processId = ProcessHandle.current().pid().toInt()
      workspaceFolders = descriptor.roots.map { WorkspaceFolder(uri(it), it.name) }
      initializationOptions = descriptor.createInitializationOptions()
      // The capabilities are empty, so the server is told of no client features.
      capabilities = ClientCapabilities()
    }
    // Initialization waits in the constructor for up to 30 seconds; on timeout or error the
    // constructor throws, and LspServerManager logs it.
    val result = server.initialize(params).get(TIMEOUT_SECONDS, TimeUnit.SECONDS)
    server.initialized(InitializedParams())
    descriptor.lspServerListener?.serverInitialized(result)
  }

  fun uri(file: VirtualFile): String = Path.of(descriptor.getFilePath(file)).toUri().toString()

  /** Sends [file]'s text to the server: opened the first time, changed whenever its document changed since. */
  fun ensureOpened(file: VirtualFile) {
    val uri = uri(file)
    val text = FileDocumentManager.getInstance().getDocument(file)?.text ?: String(file.contentsToByteArray(), Charsets.UTF_8)
    synchronized(sent) {
      val last = sent[uri]
      if (last?.second == text) return
      diagnostics[uri] = CompletableFuture()
      val version = (last?.first ?: 0) + 1
      sent[uri] = version to text
      if (last != null) {
        server.textDocumentService.didChange(DidChangeTextDocumentParams(VersionedTextDocumentIdentifier(uri, version), listOf(TextDocumentContentChangeEvent(text))))
        return
      }
      val language = when (file.extension) { "ts", "tsx", "mts", "cts" -> "typescript"; "js", "jsx", "mjs", "cjs" -> "javascript"; else -> file.extension ?: "plaintext" }
      server.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, language, version, text)))
    }
  }

  /** The diagnostics the server published for [file], waiting for the first ones. */
  fun getDiagnostics(file: VirtualFile): List<Diagnostic> {
    ensureOpened(file)
    return diagnosticsOf(uri(file)).get(TIMEOUT_SECONDS, TimeUnit.SECONDS)
  }

  /** Sends a request and waits for its answer. */
  fun <T> sendRequestSync(request: (LanguageServer) -> CompletableFuture<T>): T? = request(server).get(TIMEOUT_SECONDS, TimeUnit.SECONDS)

  fun stop() {
    if (!handler.process.isAlive) return
    runCatching { server.shutdown().get(5, TimeUnit.SECONDS); server.exit() }
    handler.destroyProcess()
    descriptor.lspServerListener?.serverStopped(true)
  }

  private fun diagnosticsOf(uri: String) = diagnostics.computeIfAbsent(uri) { CompletableFuture() }

  private companion object {
    const val TIMEOUT_SECONDS = 30L
  }
}
