/*
 * Binds the native QUIC library through JNA and wraps what the transport needs to set it up: a
 * config pointer, the encoding of application protocols, error-code checks, and socket addresses
 * laid out as native sockaddr structures. Every call goes through the lazily loaded library
 * object. QuicheCommon turns negative return codes into IOExceptions.
 */
package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.nio.ByteBuffer

/** The calls into the native QUIC library (quiche); it is loaded on first use and is not shipped here. */
@Suppress("FunctionName")
interface QuicheLibrary : Library {
  fun quiche_config_new(version: Int): Pointer
  fun quiche_config_set_max_idle_timeout(config: Pointer, millis: Long)
  fun quiche_config_set_application_protos(config: Pointer, protos: ByteArray, protosLen: NativeSize): Int
  fun quiche_connect(serverName: String, scid: ByteArray, scidLen: NativeSize, local: Pointer, localLen: NativeSize,
                     peer: Pointer, peerLen: NativeSize, config: Pointer): PointerByReference
  /**
   * Connection calls take the connection handle as a PointerByReference, while configs and
   * iterators are plain Pointers. Byte results are C truth values and are read with toBoolean.
   */
  fun quiche_conn_timeout_as_millis(conn: PointerByReference): Long
  fun quiche_conn_timeout_as_nanos(conn: PointerByReference): Long
  fun quiche_conn_recv(conn: PointerByReference, buf: ByteBuffer, bufLen: NativeSize, info: quiche_recv_info): NativeSize
  fun quiche_conn_on_timeout(conn: PointerByReference)
  fun quiche_conn_is_established(conn: PointerByReference): Byte
  fun quiche_conn_is_in_early_data(conn: PointerByReference): Byte
  fun quiche_conn_is_closed(conn: PointerByReference): Byte
  fun quiche_conn_readable(conn: PointerByReference): Pointer
  fun quiche_stream_iter_next(iter: Pointer, streamId: LongByReference): Byte
  fun quiche_stream_iter_free(iter: Pointer)
  fun quiche_conn_stream_recv(conn: PointerByReference, streamId: Long, out: ByteBuffer, bufLen: NativeSize, fin: ByteBuffer): NativeSize
  fun quiche_conn_stream_send(conn: PointerByReference, streamId: Long, buf: ByteArray, bufLen: NativeSize, fin: Byte): NativeSize
  fun quiche_conn_send(conn: PointerByReference, out: ByteBuffer, outLen: NativeSize, outInfo: quiche_send_info): NativeSize
  fun quiche_conn_close(conn: PointerByReference, app: Byte, err: Long, reason: Pointer, reasonLen: NativeSize): Int
  fun quiche_conn_free(conn: PointerByReference)
}

object Quiche {
  /**
   * Native.load runs on first access only, so a missing library fails there, at the first
   * QuicheConfig or the first call, not when this class loads.
   */
  val library: QuicheLibrary by lazy { Native.load("quiche", QuicheLibrary::class.java) }
}

/** A connection's settings in the native library. */
class QuicheConfig {
  /**
   * Allocated in the native library when the object is constructed, which also loads the library
   * if nothing has loaded it yet.
   */
  val pointer: Pointer = Quiche.library.quiche_config_new(QUIC_VERSION_1)

  fun setCommonSensibleOptions(idleTimeout: java.time.Duration) =
    Quiche.library.quiche_config_set_max_idle_timeout(pointer, idleTimeout.toMillis())

  /** The application protocols, each sent as its length and its bytes. */
  fun setSupportedProtocols(vararg protocols: String) {
    // Each name becomes a length byte followed by its bytes, so the protocols "hq" and "h3" encode
    // to 6 bytes: 2, h, q, 2, h, 3.
    val wire = protocols.flatMap { listOf(it.length.toByte()) + it.toByteArray().asList() }.toByteArray()
    QuicheCommon.assertQuicheError("quiche_config_set_application_protos",
                                   Quiche.library.quiche_config_set_application_protos(pointer, wire, NativeSize(wire.size.toLong())).toLong())
  }

  private companion object {
    const val QUIC_VERSION_1 = 1
  }
}

object QuicheCommon {
  private const val QUICHE_ERR_DONE = -1L

  fun isQuicheErrDone(result: Long): Boolean = result == QUICHE_ERR_DONE

  fun getQuicheErrorName(code: Int): String = if (code.toLong() == QUICHE_ERR_DONE) "QUICHE_ERR_DONE" else "QUICHE error $code"

  /** Throws when [result] of [operation] is a negative error code. */
  fun assertQuicheError(operation: String, result: Long) {
    // Any negative result throws, including -1, which the message names as QUICHE_ERR_DONE; other
    // codes appear as plain numbers.
    if (result < 0) throw java.io.IOException("$operation failed: ${getQuicheErrorName(result.toInt())}")
  }

  /**
   * Any non-zero byte counts as true.
   */
  fun Byte.toBoolean(): Boolean = this != 0.toByte()
  fun Boolean.toByte(): Byte = if (this) 1 else 0
  fun Int.toNativeSize(): NativeSize = NativeSize(toLong())
}

/** An IPv4 or IPv6 socket address in the native sockaddr layout. */
class SockAddrI(address: java.net.InetSocketAddress) {
  private val bytes: ByteArray = address.address.address.let { ip ->
    val family = if (ip.size == 4) AF_INET else AF_INET6
    val buffer = ByteBuffer.allocate(if (ip.size == 4) 16 else 28).order(java.nio.ByteOrder.nativeOrder())
    // The family is written in native byte order, then the buffer switches to big-endian so the
    // port is in network order; for example, port 443 becomes the bytes 0x01 0xBB.
    buffer.putShort(family).order(java.nio.ByteOrder.BIG_ENDIAN).putShort(address.port.toShort())
    // For IPv6, four zero bytes of flow info come before the 16 address bytes: 2+2+4+16 fills 24
    // of the 28 bytes, and the last 4 stay zero.
    if (ip.size != 4) buffer.putInt(0)
    // For IPv4, 2+2+4 fills 8 of the 16 bytes. array() returns the whole backing array, trailing
    // zeros included.
    buffer.put(ip).array()
  }
  /**
   * The bytes are copied into native memory once, so quicheSockAddr and nativeSize describe the
   * same bytes.
   */
  val quicheSockAddr: Pointer = com.sun.jna.Memory(bytes.size.toLong()).apply { write(0, bytes, 0, bytes.size) }
  val nativeSize: NativeSize get() = NativeSize(bytes.size.toLong())
  fun size(): Int = bytes.size

  private companion object {
    const val AF_INET: Short = 2
    const val AF_INET6: Short = 10
  }
}

/**
 * Builds a new SockAddrI, with its own native memory, on every access.
 */
val java.net.InetSocketAddress.quicheSockAddr: SockAddrI get() = SockAddrI(this)

/** The QUIC handshake or connection timed out. */
class QuicTimeoutException(message: String) : java.io.IOException(message)
