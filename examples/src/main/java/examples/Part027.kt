/*
 * Opens a throwaway project and starts two shells through the backend terminal runner. One shell
 * echoes a line it reads, and the other lists the folder. The demo then checks which terminals the
 * manager has bound, writes text through one connector while capturing the bytes it sends out, and
 * reassigns that connector's session id. It compares the gen-one and promotion flags with and
 * without a remote client session registered. Disposing the shared parent closes both shells, and
 * the demo then waits for the manager's table to empty.
 */
package examples

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rdserver.terminal.BackendTerminalManager
import com.jetbrains.rdserver.terminal.BackendTerminalRunner
import com.jetbrains.rdserver.terminal.BackendTtyConnector
import org.jetbrains.plugins.terminal.ShellStartupOptions
import java.nio.file.Files

/** 027_terminal: the backend terminal runner starts shells, binds them for remote clients and closes them. */
object Part027 {
  /**
   * Polls every 20 ms until the condition holds or 10 seconds pass, and returns silently on
   * timeout, so the prints that follow show whatever state was reached by then.
   */
  private fun waitFor(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!what() && System.currentTimeMillis() < end) Thread.sleep(20)
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val dir = Files.createTempDirectory("part027")
    Files.writeString(dir.resolve("notes.txt"), "one\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val runner = BackendTerminalRunner(project)
    val manager = BackendTerminalManager.getInstance(project)
    val parent = Disposer.newDisposable()

    // two terminals, as the terminal plugin asks the runner for them
    val echo = runner.createShellTerminalWidget(parent, ShellStartupOptions(listOf("sh", "-c", "read line; echo \"client typed: \$line\"; cat"), dir.toString()))
    // The trailing cat keeps each shell alive after its first command, so both terminals stay
    // bound until the parent is disposed.
    val list = runner.createShellTerminalWidget(parent, ShellStartupOptions(listOf("sh", "-c", "ls; cat"), dir.toString()))
    println("bound terminals: ${manager.terminals.keys.sorted()}")
    val connector = echo.ttyConnector as BackendTtyConnector
    val bytes = mutableListOf<Byte>()
    // Chunks are appended under a lock on the list, and the print below reads the list under the
    // same lock.
    connector.output.advise(connector.lifetime) { synchronized(bytes) { bytes.addAll(it) } }
    // The non-ASCII character makes the hex dump show the encoding: in UTF-8, é takes two bytes.
    connector.write("café\n")
    // The wait covers both shells: the echo shell printing the typed line back, and ls listing
    // notes.txt.
    waitFor { echo.text.contains("client typed") && list.text.contains("notes") }
    println("terminal ${connector.sessionId} shows: ${echo.text.trim()}")
    println("  sent to remote clients as UTF-8: ${synchronized(bytes) { bytes.map { "%02X".format(it) } }}")
    println("terminal ${(list.ttyConnector as BackendTtyConnector).sessionId} shows: ${list.text.trim()}")

    // a second session id for a terminal that has one: logged as an error, then applied
    connector.sessionId = "other"
    println("session id now: ${connector.sessionId}")

    // Both properties are set before either query, so the two prints below differ only in whether
    // a remote client session is registered.
    System.setProperty("terminal.gen.one.enabled", "true")
    System.setProperty("terminal.gen.one.promotion", "true")
    println("gen-one terminal / promotion, no remote client: ${runner.isGenOneTerminalEnabled()} / ${runner.shouldShowPromotion()}")
    val connection = Disposer.newDisposable()
    // The session is tied to the connection disposable, which is disposed right after the second
    // print.
    ClientSessionsUtil.register(ClientProjectSession(project, ClientKind.REMOTE, "remote client"), connection)
    println("gen-one terminal / promotion, a remote client connected: ${runner.isGenOneTerminalEnabled()} / ${runner.shouldShowPromotion()}")
    Disposer.dispose(connection)

    // closing hangs up the shells
    connector.closed.advise(connector.lifetime) { println("terminal closed") }
    // Both widgets were created under this parent, so disposing it closes both of them; the closed
    // listener is attached first so that it can report the close.
    Disposer.dispose(parent)
    waitFor { manager.terminals.isEmpty() }
    println("bound terminals after closing: ${manager.terminals.keys}")
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
