package com.intellij.docker.vfs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Files

/**
 * Downloads [remoteFile] into a new temporary folder, under the remote file's name.
 */
suspend fun copyFileFromRemoteEnvironment(scope: CoroutineScope, remoteFile: FileTreePath): File {
  // The whole file is read into memory before anything is written.
  val content = remoteFile.eelApi.fs.readFully(remoteFile.path)
  return withContext(Dispatchers.IO) {
    // Each call gets a new temporary folder, so two files with the same name do not collide.
    Files.createTempDirectory("docker-file").resolve(remoteFile.path.fileName).also { Files.write(it, content) }.toFile()
  }
}
