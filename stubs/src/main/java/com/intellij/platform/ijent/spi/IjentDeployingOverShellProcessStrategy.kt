// Stand-in for the remote agent's deployment over a shell: the target tells its platform and descriptor, copies the
// agent (mapPath) and starts the shell that runs it.
package com.intellij.platform.ijent.spi

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelPlatform
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

abstract class IjentDeployingOverShellProcessStrategy(val ijentProcessScope: CoroutineScope) {
  abstract val ijentLabel: String
  abstract suspend fun mapPath(path: Path): String
  abstract suspend fun getTargetPlatform(): EelPlatform
  abstract suspend fun getTargetDescriptor(): EelDescriptor
  abstract suspend fun createShellProcess(): Process
  abstract suspend fun getConnectionStrategy(): IjentConnectionStrategy
}
