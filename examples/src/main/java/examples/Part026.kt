/*
 * Exercises backend services of split mode against a temporary project. The sections cover closing
 * remote clients' wires through an internal action, port-forwarding filters and process lookup,
 * the file-structure and find-usages hosts, a client's project view, action data and tool windows,
 * and the conversion of Swing components to remote UI models. main writes a.txt, b.txt and
 * src/main/App.kt into a temp directory, opens it as a project and runs the sections in order; the
 * sections that touch files rely on that layout. The last section runs its calls through attempt,
 * so one failure is printed and the remaining calls still run.
 */
package examples

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.intellij.usages.Usage
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.socket.SocketWire
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.BackendFileStructureHost
import com.jetbrains.rdserver.SelectedEditor
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendAsyncActionHost
import com.jetbrains.rdserver.actions.CompositeIdWrapperGroup
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.build.BuildHost
import com.jetbrains.rdserver.cef.BackendDefaultCefResourceHandler
import com.jetbrains.rdserver.findUsages.RdUsageView
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortValidator
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding
import com.jetbrains.rdserver.protocol.ProtocolManager
import com.jetbrains.rdserver.protocol.ProtocolSession
import com.jetbrains.rdserver.protocol.SerializationContext
import com.jetbrains.rdserver.sshAgentProxy.SshAgentForwarder
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

/** 026_rdserver: the backend of split mode: remote wires dropped by an internal action, ports, structure, usages, project view. */
object Part026 {
  /**
   * Prints the block's result. On any Throwable it prints the exception's class together with the
   * class and message of the innermost cause instead: generateSequence follows cause links until
   * null, so last() is the root, or e itself when there is no cause. Both branches return Unit.
   */
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    val cause = generateSequence(e) { it.cause }.last()
    println("  $what fails: ${e.javaClass.simpleName} (${cause.javaClass.simpleName}: ${cause.message})")
  }

  /**
   * Connects two remote clients over real loopback sockets and checks the action's visibility
   * before and after internal mode is switched on. It then runs the action and reports, for each
   * client, whether the accepted socket is closed and what the client end reads.
   */
  private fun dropConnection(project: com.intellij.openapi.project.Project) {
    println("== action DropConnectionInternal")
    val action = ActionManager.getInstance().getAction("DropConnectionInternal")!!
    // Each call builds a fresh event with an empty data context and runs update on it, so no state
    // from an earlier presentation carries into the next check.
    fun visible() = AnActionEvent.createFromAnAction(action, null, "toolbar", DataContext { null }).also { action.update(it) }.presentation.isVisible
    // Port 0 picks a free port, and the backlog of 2 matches the two clients connected below.
    val server = ServerSocket(0, 2, InetAddress.getLoopbackAddress())
    val clients = listOf("alice", "bob").map { name ->
      val socket = Socket(InetAddress.getLoopbackAddress(), server.localPort)
      // Connecting before accepting works on a single thread because the connection completes into
      // the backlog, and accept then takes it.
      val accepted = server.accept()
      // Each client gets an app session and a project session registered for the project. Its
      // protocol manager then gets a serialization context over a SocketWire on the accepted
      // socket and is marked connected.
      val session = ClientAppSession(ClientId(name), ClientKind.REMOTE)
      ClientSessionsUtil.register(ClientProjectSession(session.clientId, project, ClientKind.REMOTE, name, session), project)
      val manager = ProtocolManager.getInstance(session)
      manager.getSerializationContexts().add(SerializationContext(ProtocolSession(ProtocolSession.WiredProtocol(name, SocketWire(SocketWire.Transport(accepted))))))
      manager.connected.set(true)
      Triple(name, socket, accepted)
    }
    println("  internal mode off: visible ${visible()}")
    // Switched on between the two visible() calls so the printouts show the property's effect. It
    // is never reset in this program.
    System.setProperty("idea.is.internal", "true")
    println("  internal mode, two remote clients connected: visible ${visible()}")
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "toolbar", DataContext { null }))
    // read() returns -1 once the other end has closed, so a client that reads -1 sees its wire
    // dropped. On a connection still open with no data, this read would block.
    for ((name, socket, accepted) in clients) println("  $name's wire after the action: closed ${accepted.isClosed}, the client reads ${socket.getInputStream().read()}")
    server.close()
  }

  private fun ports() {
    println("== port forwarding")
    // Three ports: a global one, a reversed per-client one and a direct per-client one. Only the
    // last has addedByUser false and no third number.
    val ports = listOf(
      ForwardedPort(PortConfiguration.Global, 8080, 18080),
      ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.REVERSED), 5432, 15432),
      ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.DIRECT), 9000, addedByUser = false),
    )
    // Each filter takes the list and a port number. The numbers printed are the counterpart
    // numbers of the ports it keeps.
    println("  backend ports forwarded as 8080: ${ForwardedPortsFilter.filterBackendForwardedPorts(ports, 8080).map { it.counterpartPortNumber }}")
    println("  client ports forwarded as 5432: ${ForwardedPortsFilter.filterFrontendForwardedPorts(ports, 5432).map { it.counterpartPortNumber }}")
    println("  ports a user didn't ask for: ${ports.filter { ForwardedPortUtil.isNonUserTcpPort(it) }.map { it.targetPortNumber }}")
    // ProcessInfoUtil is internal to the part: reached as the host's reflection would
    val companion = Class.forName("com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil").getField("Companion").get(null)
    // The object returned for this OS. Its class name is printed with each lookup below.
    val forOs = companion.javaClass.getMethod("getForCurrentOs").invoke(companion)
    // The running JVM's own pid, then -1, which no process has.
    for (pid in listOf(ProcessHandle.current().pid(), -1L)) {
      // Long::class.java is the primitive long class, which matches a Kotlin Long parameter in the
      // JVM signature.
      val info = forOs.javaClass.getMethod("get", Long::class.java).invoke(forOs, pid)
      val fields = listOf("getPid", "getExecutable", "getParentPid").map { info.javaClass.getMethod(it).invoke(info) }
      println("  process $pid (${forOs.javaClass.simpleName}): pid, executable, parent = $fields")
    }
  }

  /**
   * The selected editor starts at a.txt, switches to b.txt, gets a refresh with the same editor,
   * and then becomes null. The callback prints each message the host sends. runBlocking keeps all
   * of this on the calling thread, and each delay(100) gives the bound host time to react before
   * the next change.
   */
  private fun structure(project: com.intellij.openapi.project.Project, dir: java.nio.file.Path) = runBlocking {
    println("== file structure of the selected editor")
    val files = listOf("a.txt", "b.txt").map { LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(it))!! }
    val selected = MutableStateFlow<SelectedEditor?>(SelectedEditor(project, files[0]))
    val host = BackendFileStructureHost(selected) { println("  sent to the frontend: $it") }
    // runBlocking waits for its child jobs, so this job is cancelled at the end to let structure
    // return.
    val job = launch { host.bindWithModel() }
    delay(100)
    selected.value = SelectedEditor(project, files[1]); delay(100)
    host.refreshFlow.emit(Unit); delay(100)
    selected.value = null; delay(100)
    job.cancel()
  }

  /**
   * RdUsageView is tied to this coroutine scope. appendUsages and clear each return a job, which
   * is joined so the following printout reflects its effect.
   */
  private fun usages() = runBlocking {
    println("== find usages")
    val view = RdUsageView(this)
    // A minimal Usage that supplies only its plain text.
    class TextUsage(override val plainText: String) : Usage
    // Two usages, then one in a separate call, so the session's items show how the calls are
    // batched and numbered.
    view.appendUsages(listOf(TextUsage("a.txt:1 val x = 1"), TextUsage("b.txt:3 print(x)"))).join()
    view.appendUsages(listOf(TextUsage("c.txt:7 x + 1"))).join()
    println("  batches sent to the client: ${view.usageSession.usages.items.map { batch -> batch.map { "${it.index}: ${it.text}" } }}")
    // usages maps each usage's number to the usage; mapValues prints the number next to its text.
    println("  usages by number: ${view.usages.mapValues { it.value.plainText }}")
    view.clear().join()
    println("  after clearing: ${view.usages}, ${view.usageSession.usages.items}")
  }

  private fun projectView(dir: java.nio.file.Path) {
    println("== project view of a client")
    // the client's requests, as they reach the binding: each runs the part's expand or navigate lambda
    val binding = BackendProjectViewPaneBinding(dir)
    // The path is given relative to dir. The node number returned is printed together with the
    // expanded set.
    println("  expand src/main/App.kt: node ${binding.expandByPath("src/main/App.kt")}, expanded ${binding.expanded}")
    println("  expand a.txt by file id: node ${binding.expandById(RdFileId(dir.resolve("a.txt").toString()))}")
    // A path that resolves outside dir.
    println("  expand a file outside the project: node ${binding.expandByPath("../elsewhere.txt")}")
    // An id that no earlier call returned. The expanded set printed next shows its effect.
    binding.expandById(99)
    println("  expand node 99, never given out: expanded ${binding.expanded}")
    binding.navigate(RdProjectViewNavigation("src/main/App.kt"))
    println("  navigate to src/main/App.kt: selected node ${binding.selected}")
  }

  /**
   * Two project-view nodes, for a.txt and b.txt, form the guest session's selection in a hand-made
   * DataSnapshot. Every BackendActionDataProvider extension fills a DataSink from it, first with
   * the default permissions and again after file write access is granted. The copy and paste
   * providers from the second sink then copy the selection into src.
   */
  private fun projectViewData(project: com.intellij.openapi.project.Project, dir: java.nio.file.Path) {
    println("== project-view data for a client's action")
    val session = ClientProjectSession(project, ClientKind.REMOTE, "guest")
    val nodes = listOf("a.txt", "b.txt").map { name ->
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!
      // A node that wraps the file's PSI item, reports the file as its virtualFile and has no
      // children.
      object : ProjectViewNode<PsiFileSystemItem>(project, PsiUtilCore.findFileSystemItem(project, file)!!) {
        override val virtualFile = file
        override fun getChildren(): Collection<AbstractTreeNode<*>> = emptyList()
      }
    }
    val snapshot = object : DataSnapshot {
      @Suppress("UNCHECKED_CAST")
      override fun <T> get(key: DataKey<T>): T? = when (key) {
        BackendDataKeys.PROJECT_SESSION -> session
        // The selection maps sessions to their nodes, and only this guest session is present.
        BackendDataKeys.PROJECT_VIEW_SELECTION -> BackendProjectViewSelection(mapOf(session to nodes))
        else -> null
      } as T?
    }
    // A fresh sink on each call, so readOnly and writable are independent and each reflects the
    // permission in force when it was filled.
    fun provide() = DataSink().also { sink -> BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(sink, snapshot) } }
    val readOnly = provide()
    println("  selected files: ${CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(readOnly)!!.map { it.name }}, module ${PlatformCoreDataKeys.MODULE.getData(readOnly)?.name}")
    println("  without write access: copy ${PlatformDataKeys.COPY_PROVIDER.getData(readOnly)}, paste ${PlatformDataKeys.PASTE_PROVIDER.getData(readOnly)}")
    // Granted between the two provide calls. readOnly was filled before this line, so it keeps the
    // read-only answers.
    ClientPermissionManager.getInstance(session).fileWriteAccess = true
    val writable = provide()
    PlatformDataKeys.COPY_PROVIDER.getData(writable)!!.performCopy(writable)
    // A separate sink whose paste target is the src directory's PSI element. performPaste receives
    // this sink, not the writable one.
    val target = DataSink().apply { set(LangDataKeys.PASTE_TARGET_PSI_ELEMENT, PsiUtilCore.findFileSystemItem(project, LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("src"))!!)) }
    PlatformDataKeys.PASTE_PROVIDER.getData(writable)!!.performPaste(target)
    // use closes the directory stream. The names are sorted for a stable output order.
    println("  with write access, copied and pasted into src: ${Files.list(dir.resolve("src")).use { s -> s.map { it.fileName.toString() }.sorted().toList() }}")
  }

  /**
   * Opens, replaces and removes windows by changing the guest's map of tool-window models. Each
   * change is checked against the window the manager returns for the guest: its state after show,
   * activate and hide, and whether it is disposed.
   */
  private fun toolWindows(project: com.intellij.openapi.project.Project) {
    println("== a client's tool windows")
    val session = ClientProjectSession(project, ClientKind.REMOTE, "guest")
    val manager = com.intellij.openapi.wm.ToolWindowManager.getInstance(project) as com.jetbrains.rdserver.toolWindow.BackendServerToolWindowManager
    val models = manager.getClientToolWindowModels(session)
    fun open(id: String, title: String): com.intellij.openapi.wm.ToolWindow {
      // the client hands over its model; the host makes the window, found as the client's by the tool window manager
      models[id] = com.jetbrains.ide.model.uiautomation.BeToolWindow(
        com.jetbrains.ide.model.uiautomation.BeLabel(false).apply { text.set(title) }, com.jetbrains.ide.model.uiautomation.BeToolWindowPosition.Right, true, false)
      // withClientId runs the lookup as the guest, so the id is resolved among that client's
      // windows. The unwrapped lookup on a later line finds the host's own windows instead.
      return ClientId.withClientId(session.clientId) { manager.getToolWindow(id)!! }
    }
    // Two windows, each shown, activated and hidden in turn, with its state printed after every
    // step.
    for (window in listOf(open("ML Completion Diagnostics", "Diagnostics"), open("Notes", "Notes"))) {
      fun state() = "visible ${window.isVisible}, active ${window.isActive}, tabs ${window.contentManager.contents.map { it.displayName }}"
      println("  '${window.stripeTitle}' (${window.id}) at ${window.anchor}: ${state()}")
      window.show(null); println("    shown: ${state()}")
      window.activate(null, true, true); println("    activated: ${state()}")
      window.hide(null); println("    hidden: ${state()}")
    }
    // Run as the guest with an id that no model was put under.
    ClientId.withClientId(session.clientId) { manager.showToolWindow("NoSuchWindow") }
    println("  showing a window the client doesn't have: nothing happens; the host's own Notes window: ${manager.getToolWindow("Notes")}")
    // Kept so its state can be compared after a new model is put under the same id.
    val old = ClientId.withClientId(session.clientId) { manager.getToolWindow("Notes")!! }
    val window = open("Notes", "Notes again")
    println("  the client replaced the Notes model: old window disposed ${old.isDisposed}, new one '${window.stripeTitle}'")
    models.remove("Notes")
    println("  the client removed it: its window disposed ${window.isDisposed}")
  }

  private fun uiConversion() {
    println("== remote UI of Swing components")
    // Converts with no tracking options and a fresh lifetime. The cast expects a BeLabel for a
    // JLabel.
    val label = toBeModel(javax.swing.JLabel("Port:"), TrackOptions(null), LifetimeDefinition()) as com.jetbrains.ide.model.uiautomation.BeLabel
    println("  a label (no converter registered for it) becomes a label model: '${label.text.value}'")
  }

  /**
   * Each call goes through attempt, so a failure is printed and the next call still runs. Entries
   * that only call Class.forName load and initialize the class, which runs its static
   * initializers.
   */
  private fun hiddenStrings() {
    println("== jobs on emptied string tables")
    attempt("ForwardedPortValidator.validatePort of port 70000") {
      // Port 70000 is above 65535, the largest TCP port, and the list of existing ports is empty.
      ForwardedPortValidator.validatePort(emptyList(), ForwardedPort(PortConfiguration.Global, 70000))
    }
    attempt("BackendToolWindowModeProvider.getBackendToolWindowMode(\"Terminal\")") {
      BackendToolWindowModeProvider.getBackendToolWindowMode("Terminal", ClientProjectSession(ProjectManager.getInstance().defaultProject, ClientKind.REMOTE, "c"))
    }
    // The call attempted is the constructor, with NoAgent as the connection and no third argument.
    attempt("SshAgentForwarder.start()") { SshAgentForwarder(LifetimeDefinition(), NoAgent, null) }
    attempt("dumpUpdateSessionCaches (a client's update of a group of two actions)") {
      val drop = ActionManager.getInstance().getAction("DropConnectionInternal")!!
      // updateGroup suspends, so runBlocking waits for it. The group holds the drop action and a
      // separator.
      runBlocking { BackendAsyncActionHost(ClientAppSession(ClientId("c"), ClientKind.REMOTE)).updateGroup(CompositeIdWrapperGroup("group", listOf(drop, Separator())), DataContext { null }, "toolbar") }
    }
    attempt("BuildEvent.toProtocolModel (an output event of a build, sent by the build host)") {
      // A minimal build output event: an id, no parent, time 0 and text on stdout.
      val output = object : com.intellij.build.events.OutputBuildEvent {
        override val id: Any = "line 1"; override val parentId: Any? = null; override val eventTime = 0L
        override val message = "compiling"; override val isStdOut = true
      }
      // The build host receives the event under the id "build 1", and its callback prints what it
      // sends.
      BuildHost(ProjectManager.getInstance().defaultProject) { println("  sent: $it") }.onEvent("build 1", output)
    }
    attempt("JComboBoxConverter.convert (a combo box of two items turned into its remote model)") {
      toBeModel(javax.swing.JComboBox(arrayOf("debug", "release")), TrackOptions(null), LifetimeDefinition())
    }
    attempt("LuxBackendLocalBeControlBinder.accept (an editor's component in a remote-UI window)") {
      // single() throws unless exactly one binder is registered.
      val binder = com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.EP_NAME.extensionList.single()
      val editor = com.intellij.openapi.editor.impl.EditorImpl(com.intellij.openapi.editor.impl.DocumentImpl("text"))
      binder.accept(editor.component, com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter(java.awt.Frame()))
    }
    attempt("ComponentConverterUtil (the converters' helpers, loaded)") { Class.forName("com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil") }
    attempt("LuxHostService.luxifyComponent (a panel moved into a host window, a placeholder left)") {
      val parent = javax.swing.JPanel().apply { add(javax.swing.JLabel("moved")) }
      LuxHostService.getInstance().luxifyComponent(LifetimeDefinition(), parent.getComponent(0))
    }
    attempt("LuxFlushAwareAlarm (the flush watchdog of a remote-UI window, loaded)") { Class.forName("com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm") }
    attempt("BackendDefaultCefResourceHandler (a browser request proxied over a URLConnection)") { BackendDefaultCefResourceHandler() }
    attempt("RdBalloon.show (a balloon with a label, made for a client as the host's balloon factory would)") {
      // The class's only declared constructor is made accessible, then called with a guest app
      // session and balloon settings for a label.
      val balloon = Class.forName("com.jetbrains.rdserver.ui.popup.RdBalloon").declaredConstructors.single().apply { isAccessible = true }
        .newInstance(ClientAppSession(ClientId("c"), ClientKind.REMOTE), com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings(javax.swing.JLabel("saved")))
      (balloon as com.intellij.openapi.ui.popup.Balloon).show(com.intellij.ui.awt.RelativePoint(java.awt.Point(10, 10)), com.intellij.openapi.ui.popup.Balloon.Position.below)
    }
    attempt("AltEnterMenu.createModel (a client's menu of the intentions at a caret)") {
      val project = ProjectManager.getInstance().defaultProject
      val editor = com.intellij.openapi.editor.impl.EditorImpl(com.intellij.openapi.editor.impl.DocumentImpl("val x = 1"), project)
      com.jetbrains.rdserver.ui.intentions.AltEnterMenu(ClientProjectSession(project, ClientKind.REMOTE, "c"), editor)
        .createModel(LifetimeDefinition(), com.intellij.codeInsight.intention.impl.CachedIntentions())
    }
    attempt("GuestFileEditorManager.openFile (a guest's per-client editor manager, from its session, opens a.txt)") {
      // Takes the first open project and expects a.txt under its base path, as main creates it.
      val project = ProjectManager.getInstance().openProjects.first()
      val file = LocalFileSystem.getInstance().findFileByPath("${project.basePath}/a.txt")!!
      ClientProjectSession(project, ClientKind.REMOTE, "guest").getService(com.intellij.openapi.fileEditor.ClientFileEditorManager::class.java)!!
        .openFile(file, com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions())
    }
    attempt("BackendBeAbstractPopup.showInCenterOf (a client's popup of a label, over a panel)") {
      val settings = com.jetbrains.rdserver.ui.popup.settings.BePopupSettings(ClientAppSession(ClientId("c"), ClientKind.REMOTE))
      com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup(settings, com.jetbrains.rdserver.ui.popup.settings.BeLuxPopupContentProvider(javax.swing.JLabel("hint")))
        .showInCenterOf(javax.swing.JPanel())
    }
    attempt("BackendBePopupChooserBuilder.createPopup (a client's chooser of two build types, titled, chosen item printed)") {
      com.jetbrains.rdserver.ui.popup.BackendBePopupChooserBuilder(ClientAppSession(ClientId("c"), ClientKind.REMOTE), javax.swing.JList(arrayOf("debug", "release")))
        .setTitle("Build type").setItemChosenCallback(com.intellij.util.Consumer<String> { println("  chosen: $it") }).createPopup()
    }
    attempt("BackendCefMessageRouter.handleQuery (the router class loaded)") { Class.forName("com.jetbrains.rdserver.cef.BackendCefMessageRouter") }
  }

  /**
   * Answers every identity request with an empty list and every sign request with a failure
   * result.
   */
  private object NoAgent : com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection {
    override fun requestIdentities(arg: com.jetbrains.codeWithMe.model.RequestIdentitiesArg) = emptyList<com.jetbrains.codeWithMe.model.SshKeyIdentity>()
    override fun sign(arg: com.jetbrains.codeWithMe.model.SignRequestArg) = com.jetbrains.codeWithMe.model.FailureSignRequestResult()
  }

  /**
   * Lays out the files the sections rely on, opens the directory as a project, runs every section
   * and finally closes and disposes the project.
   */
  @JvmStatic
  fun main(args: Array<String>) {
    val dir = Files.createTempDirectory("part026")
    Files.writeString(dir.resolve("a.txt"), "one\n")
    Files.writeString(dir.resolve("b.txt"), "two\n")
    Files.createDirectories(dir.resolve("src/main"))
    Files.writeString(dir.resolve("src/main/App.kt"), "fun main() {}\n")
    // !! ends the run here if the directory cannot be opened as a project.
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    dropConnection(project)
    ports()
    structure(project, dir)
    usages()
    projectView(dir)
    projectViewData(project, dir)
    toolWindows(project)
    uiConversion()
    hiddenStrings()
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
