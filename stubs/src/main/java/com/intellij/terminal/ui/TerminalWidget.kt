// Stand-in for the terminal plugin's widget: reads what its tty connector gives into its text, writes typed input.
package com.intellij.terminal.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jediterm.terminal.TtyConnector

class TerminalWidget(parent: Disposable) : Disposable {
  private val buffer = StringBuffer()
  @Volatile var ttyConnector: TtyConnector? = null
    private set

  /** What the terminal has shown so far. */
  val text: String get() = buffer.toString()

  init {
    Disposer.register(parent, this)
  }

  fun connectToTty(connector: TtyConnector) {
    ttyConnector = connector
    Thread({
      val chars = CharArray(1024)
      try {
        while (true) {
          val read = connector.read(chars, 0, chars.size)
          if (read < 0) break
          buffer.append(chars, 0, read)
        }
      } catch (_: java.io.IOException) {
      }
    }, "Terminal reader").apply { isDaemon = true }.start()
  }

  override fun dispose() {
    ttyConnector?.close()
  }
}
