// Stand-in for the container plugin's agent utilities: catching failures but not cancellation, JSON lines, copying.
package com.intellij.docker.agent.util

import com.google.gson.Gson
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import java.io.OutputStream
import kotlin.coroutines.cancellation.CancellationException

inline fun <T> safeCatching(block: () -> T): Result<T> =
  try { Result.success(block()) } catch (e: CancellationException) { throw e } catch (e: Throwable) { Result.failure(e) }

inline fun <reified T> String.mapJsonTo(): T = Gson().fromJson(this, T::class.java)

/** Writes [bytes] to [out] in blocks, telling [pipe] the share done after each. */
fun copyWithProgress(bytes: ByteArray, text: String, pipe: DockerTerminalPipe, out: OutputStream) {
  val block = 1 shl 20
  for (start in bytes.indices step block) {
    out.write(bytes, start, minOf(block, bytes.size - start))
    pipe.println("$text ${(minOf(start + block, bytes.size) * 100L / maxOf(bytes.size, 1))}%")
  }
  out.flush()
}
