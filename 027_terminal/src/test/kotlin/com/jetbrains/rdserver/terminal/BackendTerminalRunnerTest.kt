package com.jetbrains.rdserver.terminal

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jediterm.terminal.TtyConnector
import com.pty4j.PtyProcess
import org.jetbrains.plugins.terminal.ShellStartupOptions
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class BackendTerminalRunnerTest {
  @TempDir
  lateinit var dir: Path
  private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.toString())!! }
  private val parent = Disposer.newDisposable()

  @AfterEach
  fun tearDown() {
    Disposer.dispose(parent)
    // These properties are JVM-wide; clearing them keeps one test's settings out of the next.
    listOf("terminal.gen.one.enabled", "terminal.gen.one.promotion").forEach(System::clearProperty)
  }

  private fun shell(script: String) = BackendTerminalRunner(project).createShellTerminalWidget(parent, ShellStartupOptions(listOf("sh", "-c", script), dir.toString()))

  private fun waitUntil(condition: () -> Boolean) {
    // Polls every 20 ms and fails with "timed out" after 10 seconds.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
  }

  @Test
  fun widgetIsBoundAndItsOutputReachesRemoteClients() {
    // The script echoes back the line it reads, so the output proves a round trip through the
    // connector.
    val widget = shell("read line; echo \"got \$line\"")
    val connector = widget.ttyConnector as BackendTtyConnector
    val manager = BackendTerminalManager.getInstance(project)
    assertEquals(connector, manager.terminals[connector.sessionId!!])
    val output = StringBuffer()
    connector.output.advise(connector.lifetime) { output.append(String(it.toByteArray(), Charsets.UTF_8)) }
    // Non-ASCII input checks UTF-8 both ways: "été" is 3 characters but 5 bytes.
    connector.write("été\n")
    waitUntil { output.contains("got été") }
    connector.close()
    waitUntil { connector.sessionId !in manager.terminals }
  }

  /** Starts [script] after it prints its pid, and gives the widget and the shell's process. */
  private fun shellWithPid(script: String) = shell("echo pid=\$\$; $script").let { widget ->
    waitUntil { Regex("pid=(\\d+)").containsMatchIn(widget.text) }
    // In sh, $$ is the shell's own pid; it is escaped so Kotlin does not read it as a template.
    widget to ProcessHandle.of(Regex("pid=(\\d+)").find(widget.text)!!.groupValues[1].toLong()).get()
  }

  @Test
  fun closeHangsUpTheShellAndDestroysItAfterASecondIfItIgnoresThat() {
    val (plain, plainProcess) = shellWithPid("cat")
    plain.ttyConnector!!.close()
    waitUntil { !plainProcess.isAlive }

    // trap '' HUP makes the shell ignore the hang-up, so only the later destroy can end it.
    val (ignoring, ignoringProcess) = shellWithPid("trap '' HUP; while true; do sleep 0.1; done")
    ignoring.ttyConnector!!.close()
    // Still alive after half a second: the destroy comes only about a second after the hang-up.
    Thread.sleep(500)
    assertTrue(ignoringProcess.isAlive)
    waitUntil { !ignoringProcess.isAlive }
  }

  @Test
  fun genOneTerminalAndPromotionAreOffWhileRemoteClientsAreConnected() {
    val runner = BackendTerminalRunner(project)
    // Off while the property is unset.
    assertFalse(runner.isGenOneTerminalEnabled())
    System.setProperty("terminal.gen.one.enabled", "true")
    System.setProperty("terminal.gen.one.promotion", "true")
    assertTrue(runner.isGenOneTerminalEnabled())
    assertTrue(runner.shouldShowPromotion())
    val connection = Disposer.newDisposable()
    // A registered remote session turns both off even with the properties set; disposing it brings
    // promotion back.
    ClientSessionsUtil.register(ClientProjectSession(project, ClientKind.REMOTE, "client"), connection)
    assertFalse(runner.isGenOneTerminalEnabled())
    assertFalse(runner.shouldShowPromotion())
    Disposer.dispose(connection)
    assertTrue(runner.shouldShowPromotion())
  }
}
