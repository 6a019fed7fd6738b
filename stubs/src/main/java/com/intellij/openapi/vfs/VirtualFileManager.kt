// Stand-in for the host platform's virtual file manager: the async file listeners (those added in code, each removed
// when its parent disposable is disposed, and the registered ones), told of each batch of changes, the count of files
// created and deleted, and files by URL ("file://" only here).
package com.intellij.openapi.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import java.util.concurrent.CopyOnWriteArrayList

class VirtualFileManager private constructor() {
  private val asyncListeners = CopyOnWriteArrayList<AsyncFileListener>()

  fun addAsyncFileListener(listener: AsyncFileListener, parentDisposable: Disposable) {
    asyncListeners.add(listener)
    Disposer.register(parentDisposable) { asyncListeners.remove(listener) }
  }

  /** Tells the listeners of [events], those added here and the registered `vfs.asyncListener` extensions: each prepares its work, then it runs around the change. */
  fun fireEvents(events: List<VFileEvent>) {
    events.filter { it is VFileCreateEvent || it is VFileDeleteEvent }.forEach { VFS_STRUCTURE_MODIFICATIONS.incModificationCount() }
    val registered = com.intellij.openapi.extensions.ExtensionPointName<AsyncFileListener>("com.intellij.vfs.asyncListener").extensionList
    val appliers = (asyncListeners + registered).mapNotNull { it.prepareChange(events) }
    // No change happens between the two hooks, and VFS_CHANGES gets no message, unlike the
    // platform.
    appliers.forEach { it.beforeVfsChange() }
    appliers.forEach { it.afterVfsChange() }
  }

  /** The file of [url] (protocol://path): a file on disk, or one of the registered file system of the protocol. */
  fun findFileByUrl(url: String): VirtualFile? {
    val protocol = url.substringBefore("://", "")
    val path = url.substringAfter("://")
    if (protocol == "file" || protocol.isEmpty()) return LocalFileSystem.getInstance().findFileByPath(path)
    val point = com.intellij.openapi.application.ApplicationManager.getApplication().extensionArea.getExtensionPoint<VirtualFileSystem>("com.intellij.virtualFileSystem")
    return point.attributeList.indexOfFirst { it.first["key"] == protocol }.takeIf { it >= 0 }?.let { point.extensionList[it].findFileByPath(path) }
  }

  companion object {
    private val instance = VirtualFileManager()

    /** The count of changes of the file tree: each file or folder created or deleted through the file system moves it. */
    @JvmField
    val VFS_STRUCTURE_MODIFICATIONS = com.intellij.openapi.util.SimpleModificationTracker()

    /** The topic of the changes of files, told before and after they are made. */
    @JvmField val VFS_CHANGES = com.intellij.util.messages.Topic(com.intellij.openapi.vfs.newvfs.BulkFileListener::class.java)

    @JvmStatic
    fun getInstance(): VirtualFileManager = instance

    /** "protocol://path". */
    @JvmStatic
    fun constructUrl(protocol: String, path: String): String = "$protocol://$path"
  }
}
