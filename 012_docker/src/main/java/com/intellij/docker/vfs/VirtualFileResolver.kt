/*
 * Downloads a remote file into a local temporary file and wraps its VFS entry together with the
 * remote path it came from.
 */
package com.intellij.docker.vfs

import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.CoroutineScope

class VirtualFileResolver : EelVirtualFileResolver {

  override suspend fun createTemporaryFile(remoteFile: FileTreePath, scope: CoroutineScope): RemoteVirtualFile {
    val tempFile = copyFileFromRemoteEnvironment(scope, remoteFile)
    // The refresh makes the VFS see the newly written file.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(tempFile.path)!!
    return RemoteVirtualFile(file, remoteFile)
  }
}
