/*
 * Application-level service that keeps local temporary copies of remote environment files as
 * RemoteVirtualFile objects, keyed by FileTreePath. getVirtualFile downloads a file the first time
 * it is asked for, caches it, and registers a VFS listener. After that, every content change to
 * the local copy is written back to the remote path by commitChangesToRemoteEnvironment on the
 * service's coroutine scope. moveFile moves the remote file and re-keys the cache, and updates the
 * copy's path so later writes go to the new location.
 */
package com.intellij.docker.vfs

import com.intellij.docker.utils.writeToEel
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.path.EelPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel

@Service(Service.Level.APP)
class RemoteFileService(val coroutineScope: CoroutineScope) : Disposable {

  companion object {
    private val LOG: Logger = Logger.getInstance(RemoteFileService::class.java)
  }

  /**
   * Cache of downloaded copies. getVirtualFile fills it, moveFile re-keys entries, and
   * getCorrespondingVF reads it without downloading.
   */
  private val remoteFileToVirtualFile = mutableMapOf<FileTreePath, RemoteVirtualFile>()
  /**
   * Records which files already have a listener, so that repeated lookups never register a second
   * one.
   */
  private val changeFileListeners = mutableMapOf<VirtualFile, AsyncFileListener>()
  private val myEelVirtualFileResolver: EelVirtualFileResolver = VirtualFileResolver()

  private fun addFileChangeListener(tmpFile: RemoteVirtualFile) {
    if (changeFileListeners[tmpFile] != null) return
    addFileChangeListenerForVirtualFile(tmpFile)
  }

  private fun addFileChangeListenerForVirtualFile(file: RemoteVirtualFile) {
    // Pushes local edits of the temporary copy back to the remote environment
    val asyncFileListener = object : AsyncFileListener {
      override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
        // Returning null tells the VFS this batch needs no work, so only content changes to this
        // exact file trigger an upload.
        if (events.none { it is VFileContentChangeEvent && it.file == file }) return null
        return object : AsyncFileListener.ChangeApplier {
          override fun afterVfsChange() {
            // The upload is a suspend call, so it runs on the service scope after the VFS change
            // is applied. Failures are logged and not rethrown.
            coroutineScope.launch {
              try {
                commitChangesToRemoteEnvironment(file)
              }
              catch (e: Exception) {
                LOG.warn("Failed to commit changes to remote environment", e)
              }
            }
          }
        }
      }
    }
    // Passing the service as parent disposable removes the listener when the service is disposed.
    VirtualFileManager.getInstance().addAsyncFileListener(asyncFileListener, this)
    changeFileListeners[file] = asyncFileListener
  }

  override fun dispose() {

  }

  /**
   * Returns a Virtual file (download the file remotely if it cannot be found)
   */
  suspend fun getVirtualFile(remoteFile: FileTreePath): VirtualFile? {
    val existingFile = remoteFileToVirtualFile[remoteFile]
    if (existingFile != null) return existingFile
    return myEelVirtualFileResolver.createTemporaryFile(remoteFile, coroutineScope).apply {
      remoteFileToVirtualFile[remoteFile] = this
      addFileChangeListener(this)
    }
  }

  suspend fun commitChangesToRemoteEnvironment(file: RemoteVirtualFile) {
    val fs = file.fileTreePath.eelApi.fs
    val openResult = fs.openForWriting(EelFileSystemApi.WriteOptions.Builder(file.fileTreePath.path).build())
    val writer: EelOpenedFile.Writer = when (openResult) {
      is EelResult.Ok -> openResult.value
      is EelResult.Error -> {
        val errorMsg = (openResult.error as EelFileSystemApi.FileWriterError).message
        throw Exception(errorMsg)
      }
    }
    // Truncating first means a local copy shorter than the remote file leaves no old bytes at the
    // end.
    writer.truncate(0)
    // Streams the current content of the local copy into the remote writer.
    val readableByteChannel: ReadableByteChannel = Channels.newChannel(file.inputStream)
    writeToEel(readableByteChannel, writer)
  }

  suspend fun moveFile(remoteFile: FileTreePath, newPath: EelPath) {
    val fs = remoteFile.eelApi.fs
    fs.move(remoteFile.path, newPath, EelFileSystemApi.ReplaceExistingDuringMove.REPLACE_EVERYTHING, false)
    // Keeps eelApi and envTitle and changes only the path, so the cached copy stays tied to the
    // same environment.
    updateVirtualFileMapping(remoteFile, FileTreePath(remoteFile.eelApi, remoteFile.envTitle, newPath))
  }

  private fun updateVirtualFileMapping(oldRemoteFile: FileTreePath, newRemoteFile: FileTreePath) {
    // Only files that were downloaded are remapped. Setting fileTreePath sends later commits to
    // the new path.
    remoteFileToVirtualFile.remove(oldRemoteFile)?.let { file ->
      file.fileTreePath = newRemoteFile
      remoteFileToVirtualFile[newRemoteFile] = file
    }
  }


  suspend fun deleteFile(remoteFile: FileTreePath) {
    val fileSystemApi = remoteFile.eelApi.fs
    fileSystemApi.delete(remoteFile.path, true)
  }

  /**
   * Returns null instead of downloading when the file is not cached.
   */
  fun getCorrespondingVF(remoteFile: FileTreePath): VirtualFile? {
    return remoteFileToVirtualFile[remoteFile]
  }
}
