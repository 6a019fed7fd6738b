package com.intellij.docker.vfs

import kotlinx.coroutines.CoroutineScope

/**
 * Makes the local copy of a remote file.
 */
interface EelVirtualFileResolver {
  suspend fun createTemporaryFile(remoteFile: FileTreePath, scope: CoroutineScope): RemoteVirtualFile
}
