/*
 * Wraps a scripted TextTty in BackendTtyConnector to check three rules. Characters that are read
 * are also emitted on output as UTF-8 bytes. close fires closed only once however often it is
 * called, yet passes every call to the wrapped tty and ends the lifetime. Setting sessionId to the
 * same value, or from null, is quiet, while changing it to a different non-null value logs one
 * SEVERE record and still applies.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.project.ProjectManager
import com.jediterm.terminal.TtyConnector
import com.jetbrains.rd.util.lifetime.isAlive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.swing.SwingUtilities

class BackendTtyConnectorTest {
  @TempDir
  lateinit var dir: Path

  /** A tty that gives [text] once, then the end. */
  private class TextTty(private var text: String) : TtyConnector {
    /**
     * Counts the closes that reach the wrapped tty, so the test can tell forwarded calls apart
     * from deduplicated events.
     */
    var closes = 0
    override fun read(buf: CharArray, offset: Int, length: Int): Int {
      if (text.isEmpty()) return -1
      // Copies at most length chars into buf from offset on and drops them from text. Once text is
      // empty, read returns -1 and both isConnected and ready turn false.
      val n = minOf(length, text.length)
      text.toCharArray(buf, offset, 0, n)
      text = text.substring(n)
      return n
    }
    override fun write(bytes: ByteArray) {}
    override fun write(string: String) {}
    override fun isConnected() = text.isNotEmpty()
    override fun waitFor() = 0
    override fun ready() = text.isNotEmpty()
    override fun getName() = "text"
    override fun close() { closes++ }
  }

  private fun connector(text: String) = BackendTtyConnector(ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!, TextTty(text))

  @Test
  fun readReEmitsTheCharactersAsUtf8Bytes() {
    val connector = connector("aé")
    val emitted = mutableListOf<List<Byte>>()
    connector.output.advise(connector.lifetime) { emitted.add(it) }
    val buf = CharArray(8)
    // Reading "aé" into offset 3 of an 8-char buffer returns 2 chars, and the next read hits the
    // end.
    assertEquals(2, connector.read(buf, 3, 5))
    assertEquals(-1, connector.read(buf, 0, 8))
    // 'a' is 0x61 and 'é' encodes as the two bytes C3 A9, all in one emission because a single
    // read delivered both.
    assertEquals(listOf(listOf(0x61.toByte(), 0xC3.toByte(), 0xA9.toByte())), emitted)
  }

  @Test
  fun closeFiresClosedOnceAndEndsTheLifetime() {
    val connector = connector("")
    var closed = 0
    connector.closed.advise(connector.lifetime) { closed++ }
    connector.close()
    connector.close()
    // Flushes the Swing event queue so that any closed notification queued there has run before
    // counting.
    SwingUtilities.invokeAndWait {}
    assertEquals(1, closed)
    assertEquals(2, (connector.connector as TextTty).closes)
    assertFalse(connector.lifetime.isAlive)
  }

  @Test
  fun aDifferentSessionIdIsLoggedAsAnError() {
    val errors = mutableListOf<String>()
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { if (record.level == Level.SEVERE) errors.add(record.message) }
      override fun flush() {}
      override fun close() {}
    }
    // Listens on the logger named after BackendTerminalRunner with a leading '#', where the
    // connector's errors are expected to land.
    val log = Logger.getLogger("#" + BackendTerminalRunner::class.java.name)
    log.addHandler(handler)
    try {
      val connector = connector("")
      connector.sessionId = "a"
      connector.sessionId = "a"
      // "a" then "a" is a repeat, null clears the id, and "b" follows null, so none of these logs;
      // only "b" to "c" replaces one id with another.
      connector.sessionId = null
      connector.sessionId = "b"
      assertEquals(emptyList<String>(), errors)
      connector.sessionId = "c"
      assertEquals(1, errors.size)
      assertEquals("c", connector.sessionId)
    } finally {
      log.removeHandler(handler)
    }
  }
}
