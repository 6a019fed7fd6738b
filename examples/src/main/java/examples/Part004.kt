package examples

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.ide.z.l
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefHeader
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.thinclient.cef.FrontendCefResourceHandler
import com.jetbrains.thinclient.diagnostics.NetworkLatencyTracker
import com.jetbrains.thinclient.diagnostics.ThinClientDiagnosticsService
import com.jetbrains.thinclient.diagnostics.fingerprintsWithTimeout
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.options.ThinClientRemoteConfigurable
import fleet.rpc.client.RpcInterceptor
import kotlinx.coroutines.runBlocking
import org.cef.callback.CefCallback
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.file.Files
import javax.swing.SwingUtilities

/** 004_com: document sync behind the licence gate, diagnostics, the browser resource proxy; the RPC interceptor,
 *  the backend settings page and the remote-UI panel fail on their emptied string tables. */
object Part004 {
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    println("  $what fails: ${e.javaClass.simpleName}${(e.cause ?: e).let { " (${it.javaClass.simpleName}: ${it.message})" }}")
  }

  private fun documentSync() {
    println("== document sync")
    val handler = SaveAndSyncHandler.getInstance()
    handler.scheduleRefresh()
    println("  a refresh before the frontend is connected: nothing to send")
    val executor = FrontendAsyncRequestExecutor.getInstance(ClientSessionsManager.addAppSession(ClientId.localId))
    executor.sent.advise(LifetimeDefinition()) { println("    sent to the backend: $it") }
    println("  connected; refresh, save (all settings, at once), save (changed settings):")
    handler.scheduleRefresh()
    handler.scheduleSave(SaveAndSyncHandler.SaveTask(forceSavingAllSettings = true), forceExecuteImmediately = true)
    handler.scheduleSave(SaveAndSyncHandler.SaveTask(), forceExecuteImmediately = false)
    SwingUtilities.invokeAndWait {}
    println("  save all documents (the licence state says: '${l.o()}'):")
    FileDocumentManager.getInstance().saveAllDocuments()
    println("  after it the unlicensed gate has paused forwarding; refresh and save:")
    handler.scheduleRefresh()
    handler.scheduleSave(SaveAndSyncHandler.SaveTask(true), true)
    SwingUtilities.invokeAndWait {}
    println("  last requests queued: ${executor.getLastQueuedRequest() + 1}")
  }

  private fun diagnostics(project: Project) {
    println("== diagnostics")
    System.setProperty("thinclient.latency.stale.timeout.ms", "300")
    val connection = LifetimeDefinition()
    val tracker = NetworkLatencyTracker(connection)
    tracker.networkLatency.advise(connection) { println("    latency: $it") }
    tracker.reportNetworkLatency(42)
    Thread.sleep(150)
    tracker.reportNetworkLatency(17)
    Thread.sleep(500)
    tracker.reportNetworkLatency(-1)
    connection.terminate()

    val service = ThinClientDiagnosticsService.getInstance(project)
    attempt("fingerprints before the backend serves them") { runBlocking { project.fingerprintsWithTimeout() } }
    service.fingerprints.set(null, null) { _, _ -> RdTask.fromResult(FingerprintsData(listOf("os=linux", "jdk=17", "build=243.1"))) }
    attempt("fingerprints") { runBlocking { project.fingerprintsWithTimeout() } }
    service.fingerprints.set(null, null) { _, _ -> RdTask() }
    print("  fingerprints of a backend that never answers (10 s)")
    println(" -> ${runBlocking { project.fingerprintsWithTimeout() }}")
  }

  private fun browserProxy() {
    println("== browser resource proxy (chunks of 1 KB)")
    System.setProperty("thinclient.cef.handler.chunk.kb", "1")
    val pages = mapOf("https://docs.local/index.html" to "<p>" + "remote ".repeat(360) + "</p>", "https://docs.local/a.css" to "p { color: red }")
    val browser = RdCefBrowser()
    browser.resourceRequest.set(null, null) { _, request ->
      val body = pages[request.request.url]?.toByteArray()
      val response = if (body == null) RdCefResponse(-1, -6, "Not Found", "", emptyList(), 0, "")
      else RdCefResponse(200, 0, "OK", if (request.request.url.endsWith(".css")) "text/css" else "text/html",
                         listOf(RdCefHeader("Cache-Control", "no-cache")), body.size, "")
      var offset = 0
      response.nextDataChunk.set(null, null) { _, max ->
        RdTask.fromResult(body!!.copyOfRange(offset, minOf(offset + max, body.size)).also { offset += it.size })
      }
      RdTask.fromResult(response)
    }
    val now = object : IScheduler { override fun queue(action: () -> Unit) = action() }
    for ((id, url) in listOf("https://docs.local/index.html", "https://docs.local/a.css", "https://docs.local/missing.png").withIndex()) {
      val handler = FrontendCefResourceHandler(1, browser, null, id.toLong(), now)
      var state = "waiting"
      val callback = object : CefCallback {
        override fun Continue() { state = "continue" }
        override fun cancel() { state = "cancelled" }
      }
      handler.processRequest(CefRequest(url), callback)
      if (state != "continue") { println("  $url: $state"); continue }
      val response = CefResponse()
      val length = IntRef()
      handler.getResponseHeaders(response, length, StringRef())
      val reads = mutableListOf<Int>()
      val out = ByteArray(4096)
      val read = IntRef()
      while (handler.readResponse(out, out.size, read, callback)) if (read.get() > 0) reads += read.get()
      println("  $url: ${response.status} ${response.statusText} ${response.mimeType} ${response.headerMap}, length ${length.get()}, read in pieces $reads")
    }
  }

  private fun hiddenStrings() {
    println("== jobs on emptied string tables")
    val point = ApplicationManager.getApplication().extensionArea.getExtensionPoint<RpcInterceptor>("com.intellij.platform.rpc.interceptor")
    attempt("ClientCausalityRequestInterceptor (vector clock and sync data in the call meta)") { point.extensionList.single() }
    val session = ClientSessionsManager.getAppSession(ClientId.localId)!!
    attempt("ThinClientRemoteConfigurable for the backend page 'Editor'") {
      ThinClientRemoteConfigurable(RemoteSettingsSession(), session, ConfigurableInfo("editor", "Editor"))
    }
    attempt("LuxFrontendPanel showing the backend panel 'Find'") { LuxFrontendPanel("lux-1").bind(LifetimeDefinition(), LxPanel("Find")) }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part004").toString())!!
    documentSync()
    diagnostics(project)
    browserProxy()
    hiddenStrings()
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
