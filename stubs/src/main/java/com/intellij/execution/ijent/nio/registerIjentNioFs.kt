// Stand-in for the host platform's registration of a remote agent's file system under a local root path.
package com.intellij.execution.ijent.nio

import com.intellij.platform.eel.provider.EelNioBridgeService
import com.intellij.platform.ijent.IjentPosixApi
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

suspend fun registerIjentNioFs(
  scope: CoroutineScope,
  ijentApi: IjentPosixApi,
  root: String,
  prefix: String,
  systemLabel: String,
  useVirtualAndLocalFs: Boolean,
): Path {
  EelNioBridgeService.getInstance().register(root, ijentApi.descriptor)
  return Path.of(root)
}
