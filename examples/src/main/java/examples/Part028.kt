/*
 * Opens a project and registers a remote controller session for it. The demo feeds the running
 * IDE's command-line processor a few commands, then binds a port-forwarding tab state to the
 * controller. Ports are added, assigned, saved around and removed through the controller's
 * port-forwarding manager, and the table's three row counts are printed after each step. Every
 * step runs through attempt, so a failure is printed and the run goes on.
 */
package examples

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.CommandLineProcessor
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabState
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import kotlinx.coroutines.runBlocking
import java.nio.file.Files

/** 028_unattendedHost: the command that opens a dialog from the command line, and the port table of the controller. */
object Part028 {
  /**
   * Prints the block's result, or for any Throwable the outer exception type together with the
   * innermost cause's type and message, so later steps still run.
   */
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    // The chain ends where cause is null, so last() is the root cause; an exception without a
    // cause yields itself.
    val cause = generateSequence(e) { it.cause }.last()
    println("  $what fails: ${e.javaClass.simpleName} (${cause.javaClass.simpleName}: ${cause.message})")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part028").toString())!!
    val controller = ClientAppSession(ClientId("controller"), ClientKind.REMOTE, isController = true)
    // The controller's project session is registered with the project as its disposable, so it
    // lasts until the project is closed.
    ClientSessionsUtil.register(ClientProjectSession(controller.clientId, project, ClientKind.REMOTE, "controller", controller), project)

    println("== command line, as the running IDE gets it")
    attempt("a command no processor knows: open settings") { runBlocking { CommandLineProcessor.processExternalCommandLine(listOf("open", "settings")) } }

    println("== port table of the controller")
    val state = PortForwardingTabState()
    val lifetime = LifetimeDefinition()
    // The table lists are bound under this lifetime and read by rows(); terminating it at the end
    // unbinds them before the project closes.
    state.bind(lifetime, controller)
    val manager = PerClientPortForwardingManager.getInstance(controller)
    fun rows() = "direct ${state.directForwardPorts.size}, reversed ${state.reverseForwardPorts.size}, exposed ${state.exposedPorts.size}"
    // addedByUser = false marks a port the backend forwards for itself, so the rows show whether
    // the table lists such ports.
    val backendPort = ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.DIRECT), 9000, addedByUser = false)
    attempt("a port the backend forwards for itself (9000) is added") { manager.addPort(backendPort); rows() }
    attempt("its socket is assigned") { manager.setState(backendPort, ServerSocketPortState.Assigned(19000)); rows() }
    val global = ForwardedPort(PortConfiguration.Global, 8080)
    // isSaving is true only around this one addPort call and is reset before rows() is read, to
    // show whether a port added during a save gets a row.
    attempt("a user's port (8080) added while the table saves its edits") { state.isSaving = true; manager.addPort(global); state.isSaving = false; rows() }
    attempt("that port, which has no row, is removed") { manager.removePort(global); rows() }

    println("== jobs on emptied string tables")
    // Unlike the "open settings" command above, these start with "dialog".
    attempt("command line: dialog settings") { runBlocking { CommandLineProcessor.processExternalCommandLine(listOf("dialog", "settings")) } }
    attempt("command line: dialog plugins") { runBlocking { CommandLineProcessor.processExternalCommandLine(listOf("dialog", "plugins")) } }
    val reversed = ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.REVERSED), 5432)
    attempt("a user's port (5432) gets its row in the table") { manager.addPort(reversed); rows() }
    attempt("ForwardedPortUiData: row of port 3000, its line in the table") {
      // The row is built for a port never added to the manager, and it is asked for its line with
      // null as the second argument.
      ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, ForwardedPort(PortConfiguration.Global, 3000)).asLineInTable(lifetime, null)
    }
    lifetime.terminate()
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
