// Stand-in for the pty library's process: here a process started without a pty, its streams and its window size.
package com.pty4j

import java.awt.Dimension
import java.io.InputStream
import java.io.OutputStream

open class PtyProcess(private val process: Process) : Process() {
  /**
   * Only stored here; pty4j resizes the terminal.
   */
  @Volatile var winSize: Dimension? = null

  override fun getOutputStream(): OutputStream = process.outputStream
  override fun getInputStream(): InputStream = process.inputStream
  override fun getErrorStream(): InputStream = process.errorStream
  override fun waitFor(): Int = process.waitFor()
  override fun exitValue(): Int = process.exitValue()
  override fun destroy() = process.destroy()
  override fun isAlive(): Boolean = process.isAlive
  override fun pid(): Long = process.pid()
}
