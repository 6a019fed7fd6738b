// Stand-in for the host platform's registration of a remote agent's file system under a local root path: the root's
// path in a file system read through the agent.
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
  // scope, prefix, systemLabel and useVirtualAndLocalFs go unused here, unlike the platform.
  EelNioBridgeService.getInstance().register(root, ijentApi.descriptor)
  return IjentNioFileSystem(root, ijentApi).getPath(root)
}
