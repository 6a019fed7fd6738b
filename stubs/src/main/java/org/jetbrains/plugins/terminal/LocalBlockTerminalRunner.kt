// Stand-in for the terminal plugin's runner of local block terminals: starts the shell (on Unix as a process that can
// be hung up), connects a widget to it; the new terminal and its promotion follow the registry keys
// `terminal.gen.one.enabled` and `terminal.gen.one.promotion`.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.terminal.pty.PtyProcessTtyConnector
import com.intellij.terminal.ui.TerminalWidget
import com.jediterm.terminal.TtyConnector
import com.pty4j.PtyProcess
import com.pty4j.unix.UnixPtyProcess
import java.io.File
import java.nio.charset.Charset

open class LocalBlockTerminalRunner(val project: Project) {
  @JvmField protected val myDefaultCharset: Charset = Charsets.UTF_8

  open fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget {
    // A plain piped process with stderr merged into stdout, unlike the terminal plugin, which
    // starts the shell in a pseudo-terminal.
    val started = ProcessBuilder(startupOptions.shellCommand).redirectErrorStream(true)
      .apply { startupOptions.workingDirectory?.let { directory(File(it)) } }.start()
    val process = if (File.separatorChar == '/') UnixPtyProcess(started) else PtyProcess(started)
    return TerminalWidget(parent).apply { connectToTty(createTtyConnector(process)) }
  }

  open fun createTtyConnector(process: PtyProcess): TtyConnector = PtyProcessTtyConnector(process, myDefaultCharset)

  open fun isGenOneTerminalEnabled(): Boolean = Registry.`is`("terminal.gen.one.enabled")

  open fun shouldShowPromotion(): Boolean = Registry.`is`("terminal.gen.one.promotion")
}
