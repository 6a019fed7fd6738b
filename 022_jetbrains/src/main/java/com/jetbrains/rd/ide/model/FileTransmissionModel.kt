package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal

// The model of files sent between the two sides: a session per request, its chunks one per ack
// (or windowed by acknowledged length in experimental mode). Its entities live in this process;
// their values are not written to a wire, so the serializers refuse.

/** A file asked for, by name and id. */
data class FileTransmissionRequest(val name: String, val uuid: String)

/** Bytes of a file; the last chunk is [eof], with the [error] that ended the transfer if one did. */
class FileTransmissionChunk(val bytes: ByteArray, val eof: Boolean, val error: String?)

/**
 * One session per file request: chunk carries the data, while ack and ackLength carry the
 * receiver's progress.
 */
class FileTransmissionSession : RdBindableBase() {
  val chunk = RdSignal(inProcessOnly<FileTransmissionChunk>())
  /**
   * An ack carries no value; only its arrival counts.
   */
  val ack = RdSignal(FrameworkMarshallers.Void)
  val ackLength = RdOptionalProperty(inProcessOnly<Long>())

  /**
   * Clones start empty; no signal or property value is carried over.
   */
  override fun deepClone() = FileTransmissionSession()
}

/**
 * Experimental mode and the sizes are optional; unset means the other side has not sent them.
 */
class FileTransmissionModel : RdBindableBase() {
  /**
   * Sessions are keyed by the request that fetchFile answered.
   */
  val sessions = RdMap(inProcessOnly<FileTransmissionRequest>(), inProcessOnly<FileTransmissionSession>())
  val experimentalMode = RdOptionalProperty(FrameworkMarshallers.Bool)
  val chunkSizeKB = RdOptionalProperty(FrameworkMarshallers.Int)
  val packetSizeKB = RdOptionalProperty(FrameworkMarshallers.Int)
  val ackSizeKB = RdOptionalProperty(FrameworkMarshallers.Int)
  /** Asks the other side for the file at a path; answers the request to receive it with, or null. */
  val fetchFile = RdCall<String, FileTransmissionRequest?>(inProcessOnly(), inProcessOnly())

  override fun deepClone() = FileTransmissionModel()
}

/**
 * Reading or writing any value throws, so these entities work only between objects in one process
 * and fail at once if sent over a wire.
 */
private fun <T> inProcessOnly(): ISerializer<T> = object : ISerializer<T> {
  override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): T =
    throw UnsupportedOperationException("in-process model")
  override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: T) =
    throw UnsupportedOperationException("in-process model")
}
