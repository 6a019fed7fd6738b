// Stand-in for the remote agent's deployment: the agent here is a small shell script that runs, one line at a time,
// the commands it reads; it is copied to the target with the strategy's mapPath and started in its shell.
package com.intellij.platform.ijent

import com.intellij.platform.ijent.spi.IjentDeployingOverShellProcessStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files

private const val READY = "ijent ready"
private const val AGENT_SCRIPT = "echo '$READY'\nwhile IFS= read -r line; do eval \"\$line\"; done\n"

suspend fun IjentDeployingOverShellProcessStrategy.deploy(): IjentPosixApi {
  val platform = getTargetPlatform()
  val descriptor = getTargetDescriptor()
  // Its answer is unused here: the platform connects as the strategy says, but this stub always
  // talks over the shell's streams.
  getConnectionStrategy()
  val local = withContext(Dispatchers.IO) { Files.createTempFile("ijent", ".sh").also { Files.writeString(it, AGENT_SCRIPT) } }
  val remote = try { mapPath(local) } finally { withContext(Dispatchers.IO) { Files.deleteIfExists(local) } }
  val process = createShellProcess()
  withContext(Dispatchers.IO) {
    process.outputStream.write("exec /bin/sh $remote\n".toByteArray())
    process.outputStream.flush()
    // the shell may read ahead of the exec line: no command goes out before the agent says it reads them
    val ready = generateSequence { process.inputStream.read().takeIf { it >= 0 && it != '\n'.code } }.map { it.toChar() }.joinToString("")
    check(ready == READY) { "$ijentLabel did not start: $ready" }
  }
  return IjentPosixApi(descriptor, platform, process, ijentLabel) { createShellProcess() }
}
