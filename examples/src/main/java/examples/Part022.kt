/*
 * Runs a fixed sequence of checks against remote-development classes: licence certificates, JSON
 * configuration, sockets and transports, NAT traversal, wire statistics, file transfer, log
 * collection and clipboard conversion. main creates a temp directory, opens a project in it and
 * calls the sections in order. The order matters, because later sections read files written by
 * earlier ones. Each call that may fail goes through attempt, which prints either the result or
 * the innermost cause, so one failing step does not stop the others.
 */
package examples

import com.jetbrains.codeWithMe.blobs.CertPathBuilder
import com.jetbrains.codeWithMe.blobs.CertPathResult
import com.jetbrains.codeWithMe.blobs.LicenseKey
import com.jetbrains.codeWithMe.config.BuildDescriptor
import com.jetbrains.codeWithMe.config.ConnectionConfig2
import com.intellij.codeInsight.actions.ReaderModeProvider
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.FileTransmissionModel
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.ReaderMode
import com.jetbrains.rd.ide.model.SplitIde
import com.jetbrains.rd.platform.codeWithMe.blockmap.IndexManager
import com.jetbrains.rd.platform.codeWithMe.channel.ByteChannelTransport
import com.jetbrains.rd.platform.codeWithMe.channel.FilteringCollector
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.platform.codeWithMe.connect.retry.TransportCreatorRegistry
import com.jetbrains.rd.platform.codeWithMe.connection.state.ConnectionStateHolder
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.ConnectionConfigInternalWidgetModel
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.ConnectionConfigInternalWidgetTab
import com.jetbrains.rd.platform.codeWithMe.coroutines.ChannelConnection
import com.jetbrains.rd.platform.codeWithMe.daemon.renderedDocs.fromModel
import com.jetbrains.rd.platform.codeWithMe.daemon.renderedDocs.toModel
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CollectZippedLogsWithRemoteActionBase
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionHandler
import com.jetbrains.rd.platform.codeWithMe.events.LockedProperty
import com.jetbrains.rd.platform.codeWithMe.events.ProtocolModel
import com.jetbrains.rd.platform.codeWithMe.network.DatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicClientStreamTransport
import com.jetbrains.rd.platform.codeWithMe.network.quic.StunConnector
import com.jetbrains.rd.platform.codeWithMe.network.quic.StunTurnUrl
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnClient
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnClientKeepAliveCoroutine
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.ConnectionMode
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.Platform
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.AckFrame
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.clipboard.RemoteFileListTransferable
import com.jetbrains.rdserver.clipboard.extractClipboardTransferableFromModel
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.rdserver.clipboard.wrapClipboardTransferableIntoModel
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.io.File
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlin.time.Duration.Companion.seconds

/** 022_jetbrains: licence key, configuration data, blockmap index, channels and transports, connection state,
 *  NAT traversal, wire statistics, file transfer, clipboard and small helpers. Most of its classes keep their strings
 *  in emptied tables, so those jobs fail when the class loads; the example shows each failure. */
object Part022 {
  /**
   * Prints the block's value on success. Any Throwable, errors included, is caught and printed
   * instead, so the caller always goes on to its next step.
   */
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    // Follows the cause chain until cause returns null, so for an error wrapping an exception
    // wrapping a root cause, the root is reported.
    val cause = generateSequence(e) { it.cause }.last()
    // With a deeper cause, the outer class is shown together with the root's class and message;
    // otherwise the outer class and its own message are shown, e.g. "x fails:
    // IllegalStateException: bad".
    println("  $what fails: ${e.javaClass.simpleName}${if (cause !== e) " (${cause.javaClass.simpleName}: ${cause.message})" else ": ${e.message}"}")
  }

  /** A CA certificate made by the JDK's keytool, with the organisational unit [unit]. */
  private fun caCertificate(dir: File, unit: String): X509Certificate {
    // One keystore per unit, so the two calls from licence write separate files.
    val store = File(dir, "$unit.p12")
    // keytool is taken from the running JDK's home instead of being looked up on the path.
    val keytool = File(System.getProperty("java.home"), "bin/keytool").path
    // Generates a self-signed 2048-bit RSA pair whose certificate is a critical CA allowed to sign
    // certificates, valid for 30 days. inheritIO shows keytool's output, and waitFor blocks until
    // it ends. The exit code is not checked, so a failed run surfaces only when the store is
    // opened below.
    ProcessBuilder(keytool, "-genkeypair", "-keystore", store.path, "-storepass", "changeit", "-storetype", "PKCS12",
                   "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Example CA, OU=$unit",
                   "-ext", "bc:c", "-ext", "ku:c=keyCertSign", "-validity", "30").inheritIO().start().waitFor()
    // Opens the store with the same password that keytool was given.
    val keyStore = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
    // The alias matches the one passed to keytool; for a self-signed entry this certificate is the
    // CA itself.
    return keyStore.getCertificate("ca") as X509Certificate
  }

  private fun licence(dir: File) {
    println("== licence key")
    // The two certificates differ only in their OU, so the two hasOrgUnit results printed for each
    // show how that method treats each unit.
    for (unit in listOf("Licensing", "Sales")) {
      val cert = caCertificate(dir, unit)
      // A path of length one holding just the certificate, since it is its own issuer.
      val result = CertPathResult(cert, CertificateFactory.getInstance("X.509").generateCertPath(listOf(cert)))
      println("  certificate OU=$unit: not expired ${result.isNotExpired}, unit Licensing ${result.hasOrgUnit("Licensing")}, unit Sales ${result.hasOrgUnit("Sales")}")
      attempt("check its chain against the issuer's roots") { CertPathBuilder.createDefault().validate(cert.encoded, emptySet(), false) }
    }
    // One well-formed date and one malformed one show both outcomes of parseDate.
    attempt("parseDate(\"2024-01-31\")") { LicenseKey.parseDate("2024-01-31") }
    attempt("parseDate(\"x\")") { LicenseKey.parseDate("x") }
    // A dash-separated key of four parts, built inside attempt because construction may throw.
    attempt("a key of four parts") { LicenseKey("CODE-cGF5bG9hZA==-c2lnbmF0dXJl-Y2VydA==") }
  }

  private fun configuration() {
    println("== configuration data")
    // The two texts cover different optional parts. The first has a capability and a port, but no
    // title or extra. The second has a title, IPv6 URIs, an extra object with host and port, and
    // one peer.
    val configs = listOf(
      """{"name":"office","primaryUri":"tcp://127.0.0.1:5990","secondaryUri":"tcp://127.0.0.1:5991","capabilities":[{"name":"relay"}],"peers":[],"port":5990}""",
      """{"name":"home","title":"Home","primaryUri":"tcp://[::1]:7000","secondaryUri":"tcp://[::1]:7001","extra":{"host":"127.0.0.1","port":3128},"capabilities":[],"peers":[{"name":"alice","value":"guest"}]}""")
    for (text in configs) {
      // Json with default settings rejects unknown keys, so every key in these texts must be a
      // property of the serialized class, or decoding throws.
      val config = Json.decodeFromString(ConnectionConfig2.serializer(), text)
      // Encodes and decodes again; equality with the first decoding shows whether encoding kept
      // every field.
      val again = Json.decodeFromString(ConnectionConfig2.serializer(), Json.encodeToString(ConnectionConfig2.serializer(), config))
      println("  ${config.name}: ${config.primaryUri} -> round trip equal ${again == config}")
    }
    // checksum and signature are given as explicit nulls, and the dependency list holds a single
    // entry.
    val build = """{"name":"client","version":"1.0","url":"file:/c.zip","checksum":null,"signature":null,"dependencies":[{"name":"jre","version":"17"}]}"""
    val descriptor = Json.decodeFromString(BuildDescriptor.serializer(), build)
    println("  build ${descriptor.name} ${descriptor.version} needs ${descriptor.dependencies}; round trip equal " +
            "${Json.decodeFromString(BuildDescriptor.serializer(), Json.encodeToString(BuildDescriptor.serializer(), descriptor)) == descriptor}")
    // primaryUri is left out; unless the class gives it a default, decoding throws a missing-field
    // exception, which attempt prints.
    attempt("a config without its primary URI") { Json.decodeFromString(ConnectionConfig2.serializer(), """{"name":"x","secondaryUri":"tcp://h:1","capabilities":[],"peers":[]}""") }
  }

  private fun channels(dir: File) {
    println("== blockmap index, channels, transports, connection state")
    // The a.txt written here is read again by fileTransfer and by clipboard.
    val folder = File(dir, "shared").apply { mkdirs(); resolve("a.txt").writeText("alpha") }
    // The index storage path lies beside the registered folder, not inside it.
    attempt("register a folder's index") { IndexManager(File(dir, "storage").path).register(folder.path) }
    // Port 0 lets the system pick a free loopback port; use closes the server channel after the
    // block.
    ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).use { server ->
      val client = SocketChannel.open(server.localAddress)
      val accepted = server.accept()
      // Both transport objects share one lifetime, which is terminated before the sockets are
      // closed so that whatever they bound to it ends first.
      val lifetime = LifetimeDefinition()
      attempt("send an ack frame over a loopback socket") { ByteChannelTransport(lifetime, "loopback", client).sendFrame(AckFrame(42)) }
      attempt("watch the connected socket") { ChannelConnection(lifetime, "loopback", accepted).connected.value }
      lifetime.terminate()
      client.close(); accepted.close()
    }
    attempt("race the transport creators") { TransportCreatorRegistry(LifetimeDefinition()) }
    attempt("a connection state property") { LockedProperty().value }
    attempt("a connection state holder") {
      // An anonymous subclass supplying the three abstract members; it is only constructed here,
      // and handleState would print each state it is given.
      object : ConnectionStateHolder(CoroutineScope(Dispatchers.Default)) {
        override val tag = "example"
        override suspend fun handleState(state: ConnectionStateKind) = println("    state $state")
        override suspend fun terminate(exitCode: Int, message: String?) {}
      }
    }
  }

  private fun network() {
    println("== NAT traversal")
    // A loopback socket on a free port, closed by use once the three attempts are done.
    DatagramSocket(0, InetAddress.getLoopbackAddress()).use { socket ->
      val wrapper = DatagramSocketWrapper(socket)
      val lifetime = LifetimeDefinition()
      attempt("public address through a STUN server") {
        // runBlocking waits on this thread for the suspend call; the only server offered is a STUN
        // entry on loopback port 3478.
        runBlocking { StunConnector.getStunnedAddress(lifetime, listOf(StunTurnUrl(StunTurnUrl.Protocol.STUN, "127.0.0.1", 3478)), wrapper) }
      }
      attempt("a QUIC stream to a peer") {
        // This constructor takes a java.time.Duration of five seconds, while the keep-alive below
        // takes a kotlin.time duration.
        QuicClientStreamTransport(lifetime, wrapper, InetSocketAddress(InetAddress.getLoopbackAddress(), 4433), "localhost", java.time.Duration.ofSeconds(5))
      }
      // keepAlive suspends, so runBlocking holds the thread until it returns or throws; the
      // interval is one second and the client is built with 60_000.
      attempt("keep a TURN allocation alive") { runBlocking { TurnClientKeepAliveCoroutine(TurnClient(60_000), lifetime, 1.seconds).keepAlive() } }
      // Ends whatever the three attempts bound to the shared lifetime before use closes the
      // socket.
      lifetime.terminate()
    }
  }

  /**
   * A minimal wire entity, a bindable with a fixed RdId and a location string, which is enough for
   * Platform to register it and to count bytes against it.
   */
  private class Entity(id: Long, override val location: String) : RdBindableBase(), IRdWireable {
    /**
     * The id is set at construction, so rdid is already valid when the entity is used as a map key
     * below.
     */
    init { withId(RdId(id)) }
    /**
     * The clone reuses the id's hash and the location, so it carries the same RdId value.
     */
    override fun deepClone() = Entity(rdid.hash, location)
  }

  private fun wireStatistics() {
    println("== wire statistics")
    val model = ProtocolModel()
    val lifetime = LifetimeDefinition()
    val platform = Platform(lifetime, model)
    val document = Entity(1, "model.document")
    // Making the document the caret's parent forms the two-level tree whose bytes are attributed
    // per entity.
    val caret = Entity(2, "model.document.caret").also { it.parent = document }
    // Each entity goes into the model's map under its rdid before it is registered with the
    // platform, under the same lifetime.
    listOf(document, caret).forEach { model.entities[it.rdid] = it; platform.register(lifetime, it) }
    // Recorded while the platform is still in its initial mode, before the switch to per-entity
    // mode below.
    platform.addSent(1, 100)
    println("  simple mode: total ${platform.statistics}, tracker of 1 ${platform.getTracker(1)}")
    platform._mode = ConnectionMode.PerEntity
    // The tracker is fetched before the next sends and printed after them, so it shows the bytes
    // added in between.
    val documentTracker = platform.getOrCreateTracker(1)
    // Id 3 was never registered, so its 7 received bytes show how bytes for an unknown id are
    // counted.
    platform.addSent(1, 300); platform.addReceived(2, 50); platform.addReceived(3, 7)
    println("  per entity: total ${platform.statistics}; entities ${platform.getRdIds().map { "${it.hash} at ${platform.getLocation(it.hash)}: ${platform.getTracker(it.hash)}" }}")
    println("  the document's own tracker (with its caret's bytes): $documentTracker")
    // Terminating the lifetime ends both registrations made above.
    lifetime.terminate()
  }

  private fun fileTransfer(dir: File) {
    println("== file transfer")
    attempt("send a file over the in-process model") {
      // The file is the one written by channels; the handler gets a fresh model and a new
      // lifetime.
      FileTransmissionHandler(LifetimeDefinition(), FileTransmissionModel()).sendFileAsync(File(dir, "shared/a.txt"), FileTransmissionRequest("a.txt", "1"))
    }
  }

  /**
   * Zips every file of the logs folder, in path order, into an archive beside that folder, and
   * completes done with it. This lets diagnostics wait for the action even though collectLogs runs
   * asynchronously.
   */
  private class ZipLogsAction(private val logs: File) : CollectZippedLogsWithRemoteActionBase() {
    val done = java.util.concurrent.CompletableFuture<File?>()
    override suspend fun collectLogs(project: Project?, collectClientLogs: Boolean): File? {
      // The flag picks the name, logs-with-client.zip or logs-without-client.zip, so two runs with
      // different flags write different files.
      val zip = File(logs.parentFile, "logs-${if (collectClientLogs) "with" else "without"}-client.zip")
      ZipOutputStream(zip.outputStream()).use { out ->
        logs.listFiles()!!.sorted().forEach { out.putNextEntry(ZipEntry(it.name)); out.write(it.readBytes()); out.closeEntry() }
      }
      // done is completed only on this path, so a caller waiting on done depends on collectLogs
      // being reached.
      return zip.also { done.complete(it) }
    }
    /**
     * True only when a project is given.
     */
    override fun canCollectRemoteLogs(project: Project?) = project != null
  }

  private fun diagnostics(project: Project, dir: File) {
    println("== collect logs")
    // Two small logs give a zip whose entry list can be checked: client.log, then idea.log.
    val logs = File(dir, "logs").apply { mkdirs(); resolve("idea.log").writeText("started\n"); resolve("client.log").writeText("connected\n") }
    for (withProject in listOf(project, null)) {
      val action = ZipLogsAction(logs)
      // The context answers only the project key, with the project or null; every other key yields
      // null.
      val context = DataContext { key -> if (key == CommonDataKeys.PROJECT.name) withProject else null }
      action.actionPerformed(AnActionEvent.createFromDataContext("example", Presentation(), context))
      // Blocks until collectLogs has completed done.
      val zip = action.done.get()
      // An empty task on the event thread returns only after every task queued before it, so UI
      // work started by the action has run before printing.
      SwingUtilities.invokeAndWait {}
      println("  ${if (withProject != null) "in a project" else "without a project"}: ${zip?.name}, ${java.util.zip.ZipFile(zip).use { z -> z.entries().toList().map { it.name } }}")
    }
    attempt("the control-centre connection tab") {
      object : ConnectionConfigInternalWidgetTab() {
        /**
         * getModel throws, so the printed result shows whether isAvailable ever reaches it.
         */
        override fun getModel(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, project: Project): ConnectionConfigInternalWidgetModel = throw IllegalStateException("no model")
        override fun dropTransport(project: Project) {}
        override fun dropWire(project: Project) {}
      }.isAvailable(project)
    }
  }

  private fun clipboard(dir: File) {
    println("== clipboard")
    // Both files come from earlier sections: shared/a.txt from channels and logs/idea.log from
    // diagnostics.
    val local = listOf(File(dir, "shared/a.txt"), File(dir, "logs/idea.log"))
    val files = object : Transferable {
      override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor)
      override fun isDataFlavorSupported(flavor: DataFlavor) = flavor in transferDataFlavors
      // Only the string flavor gives text; any other flavor, supported or not, returns the file
      // list.
      override fun getTransferData(flavor: DataFlavor): Any = if (flavor == DataFlavor.stringFlavor) "two files" else local
    }
    // The boolean is true only for this plain-text selection; the calls below pass false.
    val text = wrapClipboardTransferableIntoModel(StringSelection("hello"), true)
    println("  text: $text")
    val withFiles = wrapClipboardTransferableIntoModel(files, false)
    println("  local files: $withFiles")
    val remote = wrapClipboardTransferableIntoModel(RemoteFileListTransferable(listOf(toRemoteFileAddress("/srv/b.txt"))), false)
    println("  remote files come first: $remote")
    // No clipboard content at all is passed in as null.
    println("  nothing on the clipboard: ${wrapClipboardTransferableIntoModel(null, false)}")
    // The same wrapped model is turned back into a transferable once per side, so the class and
    // flavors printed show what each side receives.
    for (side in listOf(SplitIde.Client, SplitIde.Host)) {
      val back = extractClipboardTransferableFromModel(withFiles, side)
      println("  back on the ${side.name.lowercase()} side: ${back.javaClass.simpleName}, flavors ${back.transferDataFlavors.map { it.humanPresentableName }}")
    }
    // The property is set only around this one call and cleared right after, so every earlier call
    // ran without it.
    System.setProperty("idea.remote.dev.host", "true")
    println("  on the host: ${toRemoteFileAddress("/srv/c.txt")}")
    System.clearProperty("idea.remote.dev.host")
  }

  private fun small() {
    println("== reader mode and flags")
    // Each reader mode goes to the model and back; equal first and last columns mean the round
    // trip kept the value.
    for (mode in ReaderModeProvider.ReaderMode.values()) println("  $mode -> ${mode.toModel()} -> ${mode.toModel().fromModel()}")
    // fromModel is an extension on the nullable model type, so it can be called on null.
    println("  no model value -> ${(null as ReaderMode?).fromModel()}")
    val passed = mutableListOf<Boolean>()
    // The inner collector appends every value it is handed, so passed holds exactly the values
    // that got through the filter.
    runBlocking { flowOf(true, false, true, false).collect(FilteringCollector<Boolean>(FlowCollector { passed += it })) }
    println("  flags true, false, true, false: passed $passed")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // The result is unused; the application is obtained before anything else runs.
    ApplicationManager.getApplication()
    val dir = Files.createTempDirectory("part022").toFile()
    // !! throws if the project cannot be opened.
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)!!
    // Keep this order: channels writes shared/a.txt before fileTransfer and clipboard read it, and
    // diagnostics writes the logs that clipboard reads.
    licence(dir)
    configuration()
    channels(dir)
    network()
    wireStatistics()
    fileTransfer(dir)
    diagnostics(project, dir)
    clipboard(dir)
    small()
    ProjectManager.getInstance().closeAndDispose(project)
    // exit(0) ends the JVM even if threads started by the sections are still running.
    System.exit(0)
  }
}
