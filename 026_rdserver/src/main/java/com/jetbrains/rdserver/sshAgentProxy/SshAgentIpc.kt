package com.jetbrains.rdserver.sshAgentProxy

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** The local endpoint that ssh clients reach as their agent; [key] names it (a socket path). */
interface SshAgentIpc : Closeable {
  /**
   * The factory's exists and create take this same string, so it must name one endpoint in both
   * places.
   */
  val key: String
  val isOpen: Boolean
  /** What is known of the process that connected last. */
  val requesterProcessInfo: String?
  fun open()
  /** Waits for the next ssh client. */
  fun accept(): Streams
  /** Removes what [open] left behind. */
  fun cleanup()

  /**
   * One close ends the connection under both streams; the streams are not closed one by one.
   */
  class Streams(val inputStream: InputStream, val outputStream: OutputStream, private val connection: Closeable) : Closeable {
    override fun close() = connection.close()
  }
}

interface SshAgentIpcFactory {
  fun exists(key: String): Boolean
  fun generateKey(): String
  fun create(key: String): SshAgentIpc
}
