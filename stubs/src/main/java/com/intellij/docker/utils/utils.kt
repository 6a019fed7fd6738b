// Stand-in for the container plugin's helpers: waiting for a future off the caller's thread, writing a channel to a
// remote file.
package com.intellij.docker.utils

import com.intellij.platform.eel.fs.EelOpenedFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CompletableFuture

suspend fun <T> awaitOnIO(future: CompletableFuture<T>): T = withContext(Dispatchers.IO) { future.get() }

suspend fun writeToEel(channel: ReadableByteChannel, writer: EelOpenedFile.Writer) {
  val buffer = ByteBuffer.allocate(64 * 1024)
  channel.use {
    while (withContext(Dispatchers.IO) { channel.read(buffer) } >= 0) {
      buffer.flip()
      while (buffer.hasRemaining()) writer.write(buffer)
      buffer.clear()
    }
  }
  writer.close()
}
