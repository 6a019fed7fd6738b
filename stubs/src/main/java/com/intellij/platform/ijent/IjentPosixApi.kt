// Stand-in for the remote agent's API to a POSIX target: each call is a shell command line sent to the deployed
// agent, its output (base64 where it carries file bytes) read back up to an end marker with the exit code.
package com.intellij.platform.ijent

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelPlatform
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.EelTunnelsPosixApi
import com.intellij.platform.eel.channels.EelReceiveChannel
import com.intellij.platform.eel.channels.EelSendChannel
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.path.EelPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID

private const val FORWARDER = "my \$s = IO::Socket::UNIX->new(Type => SOCK_STREAM(), Local => \$ARGV[0], Listen => 1) or die; my \$c = \$s->accept; " +
  "if (fork) { while (sysread(STDIN, my \$b, 65536)) { syswrite(\$c, \$b) } shutdown(\$c, 1); wait } else { while (sysread(\$c, my \$b, 65536)) { syswrite(STDOUT, \$b) } }"

class IjentPosixApi(
  override val descriptor: EelDescriptor,
  override val platform: EelPlatform,
  private val process: Process,
  val label: String,
  private val newShellProcess: suspend () -> Process,
) : EelApi {
  private val mutex = Mutex()
  private val reader = process.inputStream.bufferedReader()

  val isRunning: Boolean get() = process.isAlive

  suspend fun waitUntilExit() {
    withContext(Dispatchers.IO) { process.waitFor() }
  }

  fun close() = process.destroy()

  /** Runs [command] in the agent's shell; its exit code and output. */
  suspend fun exec(command: String): Pair<Int, String> = mutex.withLock {
    withContext(Dispatchers.IO) {
      val marker = "__ijent_" + UUID.randomUUID().toString().replace("-", "")
      require('\n' !in command) { "one line a command: $command" }
      // The leading newline in printf puts the marker on a line of its own, and removeSuffix then
      // drops that added line break: output a with no final newline comes back as a, and a with
      // one comes back as a plus a newline.
      process.outputStream.write("{ $command ; } </dev/null 2>&1; printf '\\n$marker %s\\n' \$?\n".toByteArray())
      process.outputStream.flush()
      val out = StringBuilder()
      while (true) {
        val line = reader.readLine() ?: throw IOException("$label exited")
        if (line.startsWith("$marker ")) return@withContext line.removePrefix("$marker ").trim().toInt() to out.toString().removeSuffix("\n")
        out.append(line).append('\n')
      }
      @Suppress("UNREACHABLE_CODE") error("unreachable")
    }
  }

  private suspend fun check(command: String): String = exec(command).let { (code, out) -> if (code != 0) throw IOException(out) else out }

  override val fs: EelFileSystemApi = object : EelFileSystemApi {
    override suspend fun openForWriting(options: EelFileSystemApi.WriteOptions): EelResult<EelOpenedFile.Writer, EelFileSystemApi.FileWriterError> {
      val path = quote(options.path)
      val (code, out) = exec("touch $path")
      if (code != 0) return EelResult.Error(object : EelFileSystemApi.FileWriterError { override val message = out })
      return EelResult.Ok(object : EelOpenedFile.Writer {
        private val pending = ByteArrayOutputStream()
        override suspend fun truncate(size: Long) { check("truncate -s $size $path") }
        // Written bytes stay in memory and reach the file only at close, appended after its
        // existing content, while truncate acts at once.
        override suspend fun write(buffer: ByteBuffer): Int = buffer.remaining().also { n -> ByteArray(n).also { buffer.get(it); pending.write(it) } }
        override suspend fun close() {
          check("printf %s '${Base64.getEncoder().encodeToString(pending.toByteArray())}' | base64 -d >> $path")
          pending.reset()
        }
      })
    }

    // The MIME decoder accepts the line breaks that base64 puts into its output.
    override suspend fun readFully(path: EelPath): ByteArray = Base64.getMimeDecoder().decode(check("base64 < ${quote(path)}"))

    override suspend fun listDirectory(path: EelPath): List<EelFileSystemApi.Entry> =
      check("cd ${quote(path)} && for f in * .[!.]*; do [ -e \"\$f\" ] || [ -L \"\$f\" ] || continue; t=f; [ -d \"\$f\" ] && t=d; [ -L \"\$f\" ] && t=l; printf '%s %s\\n' \$t \"\$f\"; done")
        .lines().filter { it.length > 2 }.map { EelFileSystemApi.Entry(it.substring(2), it[0] == 'd', it[0] == 'l') }

    override suspend fun move(source: EelPath, target: EelPath, replaceExisting: EelFileSystemApi.ReplaceExistingDuringMove, followLinks: Boolean) {
      check("mv ${if (replaceExisting == EelFileSystemApi.ReplaceExistingDuringMove.DO_NOT_REPLACE) "-n" else "-f"} ${quote(source)} ${quote(target)}")
    }

    override suspend fun delete(path: EelPath, removeContent: Boolean) {
      check("rm ${if (removeContent) "-rf" else "-f"} ${quote(path)}")
    }
  }

  /** A Unix socket listened on by a perl helper in a shell of its own: the bytes of its one connection go through that shell's streams. */
  val tunnels: EelTunnelsPosixApi = object : EelTunnelsPosixApi {
    override suspend fun listenOnUnixSocket(path: EelTunnelsPosixApi.CreateFilePath): EelTunnelsPosixApi.ListenOnUnixSocketResult {
      val socketPath = when (path) {
        is EelTunnelsPosixApi.CreateFilePath.Fixed -> path.path
        is EelTunnelsPosixApi.CreateFilePath.MkTemp -> "${path.directory}/${path.prefix}${UUID.randomUUID().toString().take(8)}${path.suffix}"
      }
      // Each listen gets its own shell, so its bytes never mix with exec's stream.
      val shell = newShellProcess()
      withContext(Dispatchers.IO) {
        shell.outputStream.write("exec perl -MIO::Socket::UNIX -e '$FORWARDER' '$socketPath'\n".toByteArray())
        shell.outputStream.flush()
      }
      val tx = object : EelSendChannel {
        override suspend fun send(buffer: ByteArray, length: Int) = withContext(Dispatchers.IO) { shell.outputStream.write(buffer, 0, length); shell.outputStream.flush() }
        override suspend fun close() = withContext(Dispatchers.IO) { shell.outputStream.close() }
      }
      val rx = object : EelReceiveChannel {
        override suspend fun receive(buffer: ByteArray): Int = withContext(Dispatchers.IO) { shell.inputStream.read(buffer) }
      }
      return EelTunnelsPosixApi.ListenOnUnixSocketResult(socketPath, tx, rx)
    }
  }

  /**
   * Each ' becomes '\'' inside single quotes, so a'b becomes 'a'\''b'.
   */
  private fun quote(path: EelPath) = "'" + path.toString().replace("'", "'\\''") + "'"
}
