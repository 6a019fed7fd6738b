// Stand-in for the remote agent's channel helpers: local channels as eel channels, and copying one into another.
package com.intellij.platform.eel.provider.utils

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.channels.EelReceiveChannel
import com.intellij.platform.eel.channels.EelSendChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel

fun WritableByteChannel.asEelChannel(): EelSendChannel = object : EelSendChannel {
  override suspend fun send(buffer: ByteArray, length: Int) {
    withContext(Dispatchers.IO) { ByteBuffer.wrap(buffer, 0, length).let { while (it.hasRemaining()) write(it) } }
  }

  // a socket is only shut for output, so the answer can still come back
  override suspend fun close() = withContext(Dispatchers.IO) { (this@asEelChannel as? java.nio.channels.SocketChannel)?.shutdownOutput() ?: this@asEelChannel.close(); Unit }
}

fun ReadableByteChannel.consumeAsEelChannel(): EelReceiveChannel = object : EelReceiveChannel {
  override suspend fun receive(buffer: ByteArray): Int = withContext(Dispatchers.IO) { read(ByteBuffer.wrap(buffer)) }
}

/** Copies everything [this] receives to [target], then closes the target. */
suspend fun EelReceiveChannel.copy(target: EelSendChannel): EelResult<Unit, IOException> = try {
  val buffer = ByteArray(64 * 1024)
  while (true) {
    val n = receive(buffer)
    if (n < 0) break
    if (n > 0) target.send(buffer, n)
  }
  target.close()
  EelResult.Ok(Unit)
}
catch (e: IOException) {
  EelResult.Error(e)
}
