// Stand-in for the terminal plugin's connector to a pty process: reads its output in a charset, writes its input.
package com.intellij.terminal.pty

import com.jediterm.terminal.TtyConnector
import com.pty4j.PtyProcess
import java.awt.Dimension
import java.io.InputStreamReader
import java.nio.charset.Charset

open class PtyProcessTtyConnector(private val process: PtyProcess, private val charset: Charset) : TtyConnector {
  private val reader = InputStreamReader(process.inputStream, charset)

  override fun read(buf: CharArray, offset: Int, length: Int): Int = reader.read(buf, offset, length)

  override fun write(bytes: ByteArray) {
    process.outputStream.write(bytes)
    process.outputStream.flush()
  }

  override fun write(string: String) = write(string.toByteArray(charset))
  override fun isConnected(): Boolean = process.isAlive
  override fun waitFor(): Int = process.waitFor()
  override fun ready(): Boolean = reader.ready()
  override fun getName(): String = "Local"
  override fun close() = process.destroy()

  override fun resize(termWinSize: Dimension) {
    process.winSize = termWinSize
  }
}
