/*
 * Drives several shared Code With Me services against one temporary project in a fixed order:
 * remote carets in an editor, the availability extension point, the call window with telephony
 * sessions, a GatewayApi client talking to a local RelayServer, and finally jobs that are expected
 * to throw. The three user models are shared by the caret steps, and one of them carries the local
 * client id. Each step prints what it observes, and attempt turns failures into printed lines so
 * later steps still run. The project is closed only after all steps.
 */
package examples

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterService
import com.intellij.cwm.plugin.common.carets.RemoteCaretModel
import com.intellij.cwm.plugin.common.carets.RemoteCaretTooltipManager
import com.intellij.cwm.plugin.common.connection.EndpointNotFoundException
import com.intellij.cwm.plugin.common.connection.GatewayApi
import com.intellij.cwm.plugin.common.connection.OneTimeTokenGatewaySettings
import com.intellij.cwm.plugin.common.connection.SessionGatewaySettings
import com.intellij.cwm.plugin.common.control.createMoreUsersIconText
import com.intellij.cwm.plugin.common.telephony.OpenCallWindowAction
import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.codeWithMe.model.ConnectionTransport
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.codeWithMe.model.SessionQuery
import com.jetbrains.codeWithMe.model.StatusQuery
import com.jetbrains.codeWithMe.relay.RelayServer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import javax.swing.JComponent
import javax.swing.SwingUtilities

/** 010_common: remote carets, availability, the call window, the relay client; the jobs that load UserManager or
 *  UserCircleUtils fail on their emptied string tables. */
object Part010 {
  private val alice = RdUserModel(RdUserId("alice"), "Alice", 1)
  private val bob = RdUserModel(RdUserId("bob"), "Bob", 2)
  /**
   * Built from ClientId.localId, so this user's id matches this process's own client; the caret
   * step uses it to show that a caret owned by the host is not reported.
   */
  private val host = RdUserModel(RdUserId(ClientId.localId.value), "Host", 0)

  /**
   * Prints only one level of cause: the direct cause, or the exception itself when it has none.
   */
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    println("  $what fails: ${e.javaClass.simpleName}${(e.cause ?: e).let { " (${it.javaClass.simpleName}: ${it.message})" }}")
  }

  /**
   * Creates an editor over an in-memory document and registers it with the project's
   * FileEditorManagerImpl through a minimal TextEditor that has no file and does nothing on
   * dispose, so services that look up open editors can find it.
   */
  private fun openEditor(project: Project, text: String): Editor {
    val editor = EditorImpl(DocumentImpl(text), project)
    (project.getService(FileEditorManagerImpl::class.java)).openEditor(object : TextEditor {
      override val editor = editor
      override fun getComponent(): JComponent = editor.scrollPane
      override fun getName() = "Text"
      override fun getFile() = null
      override fun dispose() {}
    })
    return editor
  }

  /**
   * Adds three remote carets under one lifetime, waits for the first tooltip, probes several
   * offsets, then ends the lifetime and prints how many highlighters the document markup still
   * holds.
   */
  private fun carets(project: Project) {
    println("== remote carets")
    val service = RemoteCaretHighlighterService.getInstance(project)
    val editor = openEditor(project, "fun main() {\n  println(\"shared\")\n}\n")
    val lifetime = LifetimeDefinition()
    // Each pair is caret data plus the offset range passed to RemoteCaretModel; the third entry
    // belongs to the host user.
    for ((data, range) in listOf(RemoteCaretData(alice, bob) to (4..4), RemoteCaretData(bob, alice) to (15..30), RemoteCaretData(host, alice) to (0..3))) {
      val h = service.addRemoteCaret(lifetime, editor, RemoteCaretModel(data, range.first, range.last))
      println("  ${data.user.name}'s caret at $range: layer ${h.layer}, style ${h.textAttributesKey}, renderer ${(h as RangeHighlighterEx).customRenderer?.javaClass?.simpleName}")
    }
    // Waits 1300 ms, then flushes the Swing queue with an empty invokeAndWait, so any tooltip
    // scheduled after the initial delay has been shown before currentTooltip is read.
    Thread.sleep(1300)
    SwingUtilities.invokeAndWait {}
    println("  tooltip after ${RemoteCaretHighlighterService.REMOTE_CARET_INITIAL_TOOLTIP_DELAY} ms: '${RemoteCaretTooltipManager.getInstance().currentTooltip?.text}'")
    // Offsets 4 and 20 fall inside the first two ranges (4..4 and 15..30), 2 falls inside the
    // host's 0..3, and 40 lies past all of them.
    for (offset in listOf(4, 20, 2, 40)) {
      println("  caret at $offset: ${service.findRemoteCaret(offset, editor)?.let { "${it.userName} (${it.highlighter.startOffset}..${it.highlighter.endOffset})" }}")
    }
    println("  (offset 2 is the host's own caret, which is not shown; offset 40 has none)")
    // Ending the lifetime passed to addRemoteCaret is the only removal step here; the count
    // printed next shows whether that cleared the document markup.
    lifetime.terminate()
    val markup = DocumentMarkupModel.forDocument(editor.document, project, false) as MarkupModelEx
    println("  highlighters after the session's lifetime ended: ${markup.allHighlighters.size}")

    println("  a guest follows the host: the host's own carets are mirrored")
    // A separate lifetime for the follow case, so ending it affects only the mirrored carets.
    val follow = LifetimeDefinition()
    service.addRemoteCaret(follow, editor, RemoteCaretModel(RemoteCaretData(alice, host), 0, 0))
    // Mirrored highlighters are read from the editor's own markup model, not from the document
    // markup used above.
    val local = editor.markupModel as MarkupModelEx
    println("    mirrored: ${local.allHighlighters.map { it.startOffset..it.endOffset }}")
    // Changing the local selection after the caret was added shows whether the mirror tracks the
    // host's caret.
    editor.caretModel.primaryCaret.setSelection(17, 25)
    println("    after the host selects 17..25: ${local.allHighlighters.map { it.startOffset..it.endOffset }}")
    follow.terminate()
  }

  /**
   * Registers extensions under one disposable and prints isAvailable after each change, so the
   * output shows how the static check combines no extension, one true extension, and a true plus a
   * false one; disposing removes both.
   */
  private fun availability() {
    println("== availability")
    val ep = ExtensionPointName.create<CodeWithMeAvailabilityService>("com.intellij.cwm.common.availabilityService")
    println("  no extension: ${CodeWithMeAvailabilityService.isAvailable()}")
    val disposable = Disposer.newDisposable()
    ep.point.registerExtension(object : CodeWithMeAvailabilityService() { override fun isAvailable() = true }, disposable)
    println("  one extension that is available: ${CodeWithMeAvailabilityService.isAvailable()}")
    ep.point.registerExtension(object : CodeWithMeAvailabilityService() { override fun isAvailable() = false }, disposable)
    println("  and one that is not: ${CodeWithMeAvailabilityService.isAvailable()}")
    Disposer.dispose(disposable)
  }

  private fun call(project: Project) {
    println("== call window")
    // The call tool window is registered here, so its visibility can be read after each join.
    val window = ToolWindowManager.getInstance(project).registerToolWindow(OpenCallWindowAction.CALL_TOOL_WINDOW_ID)
    runBlocking {
      // One round with the browser flag set and one without; onConferenceConnected then shows how
      // joined and joining change, and the window is hidden so each round's visibility is its own.
      for (inBrowser in listOf(true, false)) {
        val session = TelephonySession(project, "call-${if (inBrowser) 1 else 2}")
        session.isCallInBrowser.set(inBrowser)
        session.joinCall()
        println("  ${session.call} (in browser: $inBrowser): joining ${session.joiningCall.value}, call window shown ${window.isVisible}")
        session.onConferenceConnected()
        println("    conference connected: joined ${session.conferenceJoined.value}, joining ${session.joiningCall.value}")
        window.hide()
      }
      // This session never called joinCall, which shows what onConferenceConnected does when no
      // join is in progress.
      val idle = TelephonySession(project, "call-3")
      idle.onConferenceConnected()
      println("  a conference answer without joining: joined ${idle.conferenceJoined.value}")
    }
    val action = ActionManager.getInstance().getAction("CodeWithMe.OpenCallWindow")!!
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "toolbar", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }))
    println("  action CodeWithMe.OpenCallWindow: call window shown ${window.isVisible}")
  }

  /**
   * Registers two sessions on a local RelayServer, only the first with a one-time token, then
   * drives a GatewayApi client through connect, disconnect, session end, status, token exchange
   * and failing cases; use closes the server afterwards.
   */
  private fun relay() {
    println("== relay client")
    RelayServer().use { relay ->
      println("  relay stand-in at ${relay.url}")
      relay.registerSession("s1", "token-1", "ott-1")
      relay.registerSession("s2", "token-2")
      val api = GatewayApi.create(SessionGatewaySettings(relay.url, "s1", "token-1"))
      api.onClientConnected(ConnectionTransport.RELAY, "guest-1", "laptop", null)
      api.onClientConnected(ConnectionTransport.DIRECT, "guest-2", null, "bob@example")
      println("  clients connected: ${api.querySession(SessionQuery("s1"))}")
      api.onClientDisconnected(ConnectionTransport.RELAY, 1500, "closed", "guest-1", "laptop", null)
      println("  guest-1 left: ${api.querySession(SessionQuery("s1"))}")
      api.reportSessionEnded()
      // s3 was never registered, so the status covers an ended session, an open one and an unknown
      // id.
      println("  status after s1 ended: ${api.queryStatus(StatusQuery(listOf("s1", "s2", "s3")))}")
      println("  one-time token: ${GatewayApi.create(OneTimeTokenGatewaySettings(relay.url)).exchangeOneTimeToken("ott-1")}")
      attempt("query of an unknown session") { api.querySession(SessionQuery("nope")) }
      // Not wrapped in attempt, so a throw here would end the run; the relay's legacyClients list
      // printed next records the request made for the unknown session.
      GatewayApi.create(SessionGatewaySettings(relay.url, "gone", "x")).onClientConnected(ConnectionTransport.RELAY, "guest-3", null, null)
      println("  a client of a session the relay doesn't know (404): sent again as the legacy request: ${relay.legacyClients}")
      attempt("one-time token that was never issued") { GatewayApi.create(OneTimeTokenGatewaySettings(relay.url)).exchangeOneTimeToken("forged") }
    }
  }

  /**
   * Each job runs inside attempt, so a failure is printed and the next job still runs; single()
   * requires exactly one registered balloon ids holder.
   */
  private fun hiddenStrings() {
    println("== jobs on emptied string tables")
    attempt("UserManager (users, following, full sync; editor overlay; user actions)") { UserManager.getLastState() }
    attempt("UserCircleUtils createMoreUsersIconText(3)") { createMoreUsersIconText(3) }
    val holder = ApplicationManager.getApplication().extensionArea.getExtensionPoint<BalloonIdsHolder>("com.intellij.statistics.balloonIdsHolder").extensionList.single()
    attempt("CwmBalloonIdsHolder.getBalloonIds (reads UserManager's last state)") { holder.getBalloonIds() }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // The !! stops the run if the project cannot be opened; the steps below share it and run in
    // this order.
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part010").toString())!!
    carets(project)
    availability()
    call(project)
    relay()
    hiddenStrings()
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
