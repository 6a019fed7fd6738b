/*
 * Runs five demonstrations against one temporary project and prints what each one observes. They
 * cover saves and refreshes passed to a request executor, latency and fingerprint diagnostics, a
 * browser resource handler served from an in-memory page map, the remote project view's selection,
 * clipboard and drag and drop, and a set of calls that are each allowed to fail. attempt wraps a
 * step so that a thrown exception is printed and the run goes on. main opens the project first and
 * closes it last. documentSync adds the local app session that hiddenStrings later fetches with
 * !!, so the order of the steps matters.
 */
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
import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.ide.model.RdProjectViewNodeData
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.thinclient.projectView.ThinClientCopyPasteProvider
import com.jetbrains.thinclient.projectView.ThinClientProjectViewModel
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPaneBinding
import com.jetbrains.thinclient.projectView.ThinClientTreeVisitor
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.io.File
import java.nio.file.Path
import javax.swing.tree.TreePath
import javax.swing.SwingUtilities

/** 004_com: document sync behind the licence gate, diagnostics, the browser resource proxy, the remote project view; the RPC interceptor,
 *  the backend settings page, the thin-client file and the remote-UI panel fail on their emptied string tables. */
object Part004 {
  /**
   * Prints the block's result, or the exception's class followed by the class and message of its
   * cause. The exception itself is used when there is no cause. Catching Throwable keeps errors
   * from ending the run too; both branches return Unit.
   */
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    // For example, an InvocationTargetException caused by IllegalStateException("x") prints
    // "fails: InvocationTargetException (IllegalStateException: x)".
    println("  $what fails: ${e.javaClass.simpleName}${(e.cause ?: e).let { " (${it.javaClass.simpleName}: ${it.message})" }}")
  }

  private fun documentSync() {
    println("== document sync")
    val handler = SaveAndSyncHandler.getInstance()
    // This refresh comes before the app session and its executor exist, so nothing is yet
    // subscribed to see it.
    handler.scheduleRefresh()
    println("  a refresh before the frontend is connected: nothing to send")
    // Adding the local app session is what yields the executor; hiddenStrings relies on this same
    // session still being registered.
    val executor = FrontendAsyncRequestExecutor.getInstance(ClientSessionsManager.addAppSession(ClientId.localId))
    // The lifetime is never terminated, so this printer stays subscribed for the whole run,
    // including the three save passes below.
    executor.sent.advise(LifetimeDefinition()) { println("    sent to the backend: $it") }
    println("  connected; refresh, save (all settings, at once), save (changed settings):")
    handler.scheduleRefresh()
    handler.scheduleSave(SaveAndSyncHandler.SaveTask(forceSavingAllSettings = true), forceExecuteImmediately = true)
    handler.scheduleSave(SaveAndSyncHandler.SaveTask(), forceExecuteImmediately = false)
    // An empty invokeAndWait returns only after everything already queued on the event thread has
    // run, so work the handler posted there is done before the next print.
    SwingUtilities.invokeAndWait {}
    for (n in 1..3) {
      // Whatever l.o() returns is printed on each of three passes, so any change between passes
      // shows in the output.
      println("  save all documents #$n (the licence state says: '${l.o()}'):")
      FileDocumentManager.getInstance().saveAllDocuments()
      // The last queued request is read before and after one refresh and one save, so the
      // difference counts the requests those two produced, for example 2 if both were sent and 0
      // if none.
      val before = executor.getLastQueuedRequest()
      handler.scheduleRefresh()
      handler.scheduleSave(SaveAndSyncHandler.SaveTask(true), true)
      // Same wait as above, so the second reading includes the work queued by this pass.
      SwingUtilities.invokeAndWait {}
      println("  then a refresh and a save: ${executor.getLastQueuedRequest() - before} of them sent (0 while the gate is paused)")
    }
    println("  last requests queued: ${executor.getLastQueuedRequest() + 1}")
  }

  private fun diagnostics(project: Project) {
    println("== diagnostics")
    // Set before the tracker is built, giving it a 300 ms stale timeout; the sleeps below are
    // measured against it, with 150 ms under it and 500 ms past it.
    System.setProperty("thinclient.latency.stale.timeout.ms", "300")
    val connection = LifetimeDefinition()
    val tracker = NetworkLatencyTracker(connection)
    tracker.networkLatency.advise(connection) { println("    latency: $it") }
    // The reports are 42, then 17 after 150 ms, then -1 after a 500 ms gap that exceeds the 300 ms
    // timeout, so the printed values show how each report and the stale gap are handled.
    tracker.reportNetworkLatency(42)
    Thread.sleep(150)
    tracker.reportNetworkLatency(17)
    Thread.sleep(500)
    tracker.reportNetworkLatency(-1)
    // Terminating the lifetime ends the subscription made with it, so nothing more prints from the
    // tracker.
    connection.terminate()

    val service = ThinClientDiagnosticsService.getInstance(project)
    // Asked before any handler is set on the fingerprints call, so attempt prints whatever that
    // state gives.
    attempt("fingerprints before the backend serves them") { runBlocking { project.fingerprintsWithTimeout() } }
    // The handler answers at once with three fixed entries, so the next call can print them.
    service.fingerprints.set(null, null) { _, _ -> RdTask.fromResult(FingerprintsData(listOf("os=linux", "jdk=17", "build=243.1"))) }
    attempt("fingerprints") { runBlocking { project.fingerprintsWithTimeout() } }
    // This task is never completed, so the call can only end by its timeout; the print says that
    // is 10 s.
    service.fingerprints.set(null, null) { _, _ -> RdTask() }
    print("  fingerprints of a backend that never answers (10 s)")
    println(" -> ${runBlocking { project.fingerprintsWithTimeout() }}")
  }

  private fun browserProxy() {
    println("== browser resource proxy (chunks of 1 KB)")
    // With 1 KB chunks, the index page's body of 3 + 7 × 360 + 4 = 2527 bytes cannot come in one
    // piece; at 1024 per request that is 1024, 1024 and 479.
    System.setProperty("thinclient.cef.handler.chunk.kb", "1")
    val pages = mapOf("https://docs.local/index.html" to "<p>" + "remote ".repeat(360) + "</p>", "https://docs.local/a.css" to "p { color: red }")
    val browser = RdCefBrowser()
    // Answers each resource request from pages. An unknown URL gets status -1, error code -6 and
    // length 0. A known one gets 200, text/css or text/html by its extension, a no-cache header
    // and its byte length.
    browser.resourceRequest.set(null, null) { _, request ->
      val body = pages[request.request.url]?.toByteArray()
      val response = if (body == null) RdCefResponse(-1, -6, "Not Found", "", emptyList(), 0, "")
      else RdCefResponse(200, 0, "OK", if (request.request.url.endsWith(".css")) "text/css" else "text/html",
                         listOf(RdCefHeader("Cache-Control", "no-cache")), body.size, "")
      // offset belongs to this one response and the chunk handler captures it, so each request
      // reads its own body from 0. Each chunk moves offset on by its size; once offset equals the
      // size, copyOfRange returns an empty array.
      var offset = 0
      response.nextDataChunk.set(null, null) { _, max ->
        RdTask.fromResult(body!!.copyOfRange(offset, minOf(offset + max, body.size)).also { offset += it.size })
      }
      RdTask.fromResult(response)
    }
    // Runs every queued action immediately on the calling thread, so anything the handler queues
    // has run before processRequest returns, which the state check right after depends on.
    val now = object : IScheduler { override fun queue(action: () -> Unit) = action() }
    for ((id, url) in listOf("https://docs.local/index.html", "https://docs.local/a.css", "https://docs.local/missing.png").withIndex()) {
      // The list index is the request id, so the three handlers get 0, 1 and 2.
      val handler = FrontendCefResourceHandler(1, browser, null, id.toLong(), now)
      var state = "waiting"
      val callback = object : CefCallback {
        override fun Continue() { state = "continue" }
        override fun cancel() { state = "cancelled" }
      }
      handler.processRequest(CefRequest(url), callback)
      // A request whose callback was not continued, whether cancelled or still waiting, is printed
      // with that state and not read.
      if (state != "continue") { println("  $url: $state"); continue }
      val response = CefResponse()
      val length = IntRef()
      handler.getResponseHeaders(response, length, StringRef())
      val reads = mutableListOf<Int>()
      val out = ByteArray(4096)
      val read = IntRef()
      // Reads until readResponse returns false; reads of zero bytes are not recorded, so reads
      // lists only the pieces that carried data.
      while (handler.readResponse(out, out.size, read, callback)) if (read.get() > 0) reads += read.get()
      println("  $url: ${response.status} ${response.statusText} ${response.mimeType} ${response.headerMap}, length ${length.get()}, read in pieces $reads")
    }
  }

  private fun projectView(project: Project) {
    println("== remote project view")
    val base = project.basePath!!
    Files.createDirectories(Path.of(base, "src/util"))
    // Real files are written, so the file-based select and the paths given to the nodes below
    // exist on disk.
    for (f in listOf("README.md", "src/Main.kt", "src/util/Strings.kt")) Files.writeString(Path.of(base, f), "// $f\n")
    val model = ThinClientProjectViewModel("ProjectPane", "Project", 0, null, DefaultActionGroup(), dndEnabled = true)
    model.requests.advise(LifetimeDefinition()) { println("    sent to the backend: $it") }
    DnDClientTarget.sentToBackend.advise(LifetimeDefinition()) { println("    dropped, sent to the backend: ${it.second}") }
    // The tree as the backend would send it: the root holds src (1) and README.md (2), src holds
    // Main.kt (3) and util (4), and util holds Strings.kt (5). The fourth argument is true for
    // files and false for folders; util and Strings.kt also carry drop target types.
    model.children[ThinClientProjectViewModel.ROOT_ID] = listOf(RdProjectViewNodeData(1, "src", "$base/src", false), RdProjectViewNodeData(2, "README.md", "$base/README.md", true))
    model.children[1] = listOf(RdProjectViewNodeData(3, "Main.kt", "$base/src/Main.kt", true), RdProjectViewNodeData(4, "util", "$base/src/util", false, RdDndTargetType.Default))
    model.children[4] = listOf(RdProjectViewNodeData(5, "Strings.kt", "$base/src/util/Strings.kt", true, RdDndTargetType.OnlyBetween))
    // Set before the pane is built, so the pane sees it when it is created.
    System.setProperty("ide.dnd.aware", "true")
    val pane = ThinClientProjectViewPane(ThinClientProjectViewPaneBinding(project, model))
    // Everything touching the tree runs on the event thread, and the call blocks until it is done.
    SwingUtilities.invokeAndWait {
      pane.createComponent()
      val tree = pane.tree
      println("  pane '${pane.title}' (${pane.id}), tree '${tree.name}'")
      // Node 5 is nested two folders deep, so the printed rows show which nodes became visible on
      // the way to it.
      pane.select(5, false)
      println("  select node 5: ${tree.selectionPath}; rows: ${(0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent }}")
      println("  select README.md by its file: done ${pane.selectCB(null, LocalFileSystem.getInstance().findFileByPath("$base/README.md"), false).isDone}, ${tree.selectionPath}")
      // Id 99 is in none of the children lists above; the flag shows whether its selection promise
      // was rejected.
      println("  select node 99, which the backend never sent: rejected ${pane.selectCB(ThinClientProjectViewNode(project, model, RdProjectViewNodeData(99, "?", null, true)), null, false).isRejected}")
      // Selects one node and takes a fresh data snapshot, so each provider taken from it acts on
      // that one selection.
      fun data(id: Int): DataSink { pane.select(id, false); return DataSink().also { pane.uiDataSnapshot(it) } }
      val copy = data(3)
      println("  selected Main.kt: file ${copy.getData(CommonDataKeys.VIRTUAL_FILE.name)}")
      // The clipboard sequence is copy Main.kt, paste into util, cut Strings.kt, then paste into
      // src; each request the model emits is printed by the subscriber above.
      copy.getData(PlatformDataKeys.COPY_PROVIDER.name).let { (it as CopyProvider).performCopy(copy) }
      val into = data(4)
      (into.getData(PlatformDataKeys.PASTE_PROVIDER.name) as PasteProvider).performPaste(into)
      val cut = data(5)
      (cut.getData(PlatformDataKeys.CUT_PROVIDER.name) as CutProvider).performCut(cut)
      println("  cut Strings.kt: marked ${ThinClientCopyPasteProvider.cutMarker}")
      val src = data(1)
      (src.getData(PlatformDataKeys.PASTE_PROVIDER.name) as PasteProvider).performPaste(src)
      // Asked on src after the paste of the cut, which is the case the print calls having nothing
      // left to paste.
      println("  a second paste, with nothing left to paste: possible ${ThinClientCopyPasteProvider.isPastePossible(src)}")
      val readme = data(2)
      (readme.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER.name) as DeleteProvider).deleteElement(readme)
      if (GraphicsEnvironment.isHeadless()) println("  (headless: the pane enables no drag and drop; run under xvfb-run for it)")
      else {
        // The tree gets a size, so its rows have bounds to aim the drags at.
        tree.setSize(400, 300)
        // Makes a node visible by visiting the model for its id and returns a point 2 px inside
        // its row bounds. onSuccess is read at once, so this needs the promise to be resolved
        // already; otherwise p stays null and !! throws.
        fun at(id: Int) = tree.getPathBounds(TreeUtil.promiseMakeVisible(tree, ThinClientTreeVisitor(model, id)).let { var p: TreePath? = null; it.onSuccess { v -> p = v }; p })!!.location.apply { translate(2, 2) }
        pane.select(3, false)
        // Main.kt is dragged onto util as a move, both points taken from the same tree.
        DnDManager.getInstance().dragAndDrop(tree, at(3), null, tree, at(4), DnDAction.MOVE)
        // Two drags from outside onto src: first a list of two file paths, then plain text with no
        // file flavor.
        DnDManager.getInstance().dragAndDrop(null, Point(), DnDNativeTarget.EventInfo(object : Transferable {
          override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor)
          override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.javaFileListFlavor
          override fun getTransferData(flavor: DataFlavor) = listOf(File("/tmp/notes.txt"), File("/tmp/logo.png"))
        }), tree, at(1), DnDAction.COPY)
        DnDManager.getInstance().dragAndDrop(null, Point(), DnDNativeTarget.EventInfo(StringSelection("text, not files")), tree, at(1), DnDAction.COPY)
        println("  text dragged in from outside: not a file, nothing sent")
      }
    }
  }

  private fun hiddenStrings() {
    println("== jobs on emptied string tables")
    // single throws unless exactly one interceptor is registered, so attempt prints either that
    // interceptor or the failure.
    val point = ApplicationManager.getApplication().extensionArea.getExtensionPoint<RpcInterceptor>("com.intellij.platform.rpc.interceptor")
    attempt("ClientCausalityRequestInterceptor (vector clock and sync data in the call meta)") { point.extensionList.single() }
    // !! depends on documentSync having added this session earlier in main.
    val session = ClientSessionsManager.getAppSession(ClientId.localId)!!
    attempt("ThinClientRemoteConfigurable for the backend page 'Editor'") {
      ThinClientRemoteConfigurable(RemoteSettingsSession(), session, ConfigurableInfo("editor", "Editor"))
    }
    attempt("NotificationUtil.showNotification (a licence notice from its XML)") {
      com.intellij.ide.accessibility.NotificationUtil.showNotification(1, "Licence", 2, "<notification/>", com.intellij.notification.NotificationType.INFORMATION, 3)
    }
    attempt("LoginPanel of the licence dialog (cards per sign-in state)") {
      com.intellij.ide.focusborder.LoginPanel(object : com.intellij.ide.focusborder.LoginController {}, {}, 1, 2, null, 3, "Sign in")
    }
    // The listener is run with a fresh lifetime that is never terminated.
    val listeners = ApplicationManager.getApplication().extensionArea.getExtensionPoint<com.jetbrains.rdclient.connection.ClientSessionListener>("com.jetbrains.rdclient.clientSessionListener")
    attempt("SshAgentProxyEndPoint answering the backend's ssh-agent requests") {
      listeners.extensionList.single().appSessionInitialized(LifetimeDefinition(), session)
    }
    attempt("SshAuthRequestDialog asking consent for the process 4242") {
      com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog(kotlinx.coroutines.GlobalScope, com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState(),
        com.jetbrains.codeWithMe.model.SshRequesterProcessInfo(4242, "/usr/bin/git", "git fetch origin"))
    }
    attempt("ThinClientVirtualFile of the backend's src/Main.kt (name from its RdFileProperties)") {
      val properties = com.jetbrains.codeWithMe.model.RdFileProperties("Main.kt", "src/Main.kt", null, "fun main() {}".toByteArray(), 13, true, true, false)
      com.jetbrains.thinclient.fs.ThinClientVirtualFile(com.jetbrains.thinclient.fs.ThinClientVirtualFileSystem(), com.jetbrains.rd.ide.model.RdFileId("src/Main.kt"), properties).name
    }
    attempt("licence validation base c.o(241) (the build code 2024100)") { com.intellij.ide.z.u.c.o(241) }
    attempt("LuxFrontendPanel showing the backend panel 'Find'") { LuxFrontendPanel("lux-1").bind(LifetimeDefinition(), LxPanel("Find")) }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // A new temporary folder gives each run an empty project; !! stops the run if it cannot be
    // opened.
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part004").toString())!!
    documentSync()
    diagnostics(project)
    browserProxy()
    projectView(project)
    hiddenStrings()
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
