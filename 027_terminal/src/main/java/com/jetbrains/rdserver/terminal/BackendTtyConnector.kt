/*
 * Forwards every TtyConnector call to the wrapped connector. It also fires each successful read on
 * output as UTF-8 bytes, and fires closed when the connector is closed. Its lifetime is nested in
 * the project's and ends right after closed fires.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.util.application
import com.intellij.util.io.toByteArray
import com.jediterm.core.util.TermSize
import com.jediterm.terminal.TtyConnector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire
import kotlin.Unit
import kotlin.text.Charsets
import org.jetbrains.plugins.terminal.ProxyTtyConnector

class BackendTtyConnector(project: Project, override val connector: TtyConnector) : ProxyTtyConnector {
  /**
   * Because it is nested, this lifetime also ends when the project's lifetime ends.
   */
  private val lifetimeDef: LifetimeDefinition = project.defineNestedLifetime()

  /**
   * The id may be cleared with null or set again. Replacing one non-null id with a different one
   * logs an error but still stores the new value.
   */
  var sessionId: String? = null
    set(value) {
      if (field != null && value != null) {
        if (field != value) {
          LOG.error("Terminal already has ${field} as session id, force reset session id to $value")
        }
      }
      field = value
    }

  val output = Signal<List<Byte>>()
  val closed = Signal<Unit>()

  val lifetime: Lifetime = lifetimeDef.lifetime

  override fun close() {
    connector.close()

    // Firing and termination run later on the application thread. The isNotAlive check means
    // repeated close calls fire closed at most once.
    application.invokeLater {
      if (lifetime.isNotAlive) {
        return@invokeLater
      }

      closed.fire()
      lifetimeDef.terminate()
    }
  }

  override fun resize(termSize: TermSize) {
    connector.resize(termSize)
  }

  override fun getName(): String {
    return connector.name
  }

  override fun isConnected(): Boolean {
    return connector.isConnected
  }

  override fun waitFor(): Int {
    return connector.waitFor()
  }

  override fun ready(): Boolean {
    return connector.ready()
  }

  override fun write(bytes: ByteArray) {
    connector.write(bytes)
  }

  override fun write(string: String) {
    connector.write(string)
  }

  override fun read(buf: CharArray, offset: Int, length: Int): Int {
    val read = connector.read(buf, offset, length)

    // Only positive reads are published. The chars are re-encoded rather than taken as raw bytes,
    // so a read of "aé" yields three bytes.
    if (read > 0) {
      val byteSequence = Charsets.UTF_8.encode(buf.concatToString(offset, offset + read))
      val list = byteSequence.toByteArray().toList()
      output.fire(list)
    }

    return read
  }
}
