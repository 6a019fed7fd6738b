// Stand-in for the host platform's file-system event: a change at a path.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem

open class VFileEvent(val path: String) {
  /** The file the event is about; null when there is none at the path (yet). */
  open val file: VirtualFile? get() = LocalFileSystem.getInstance().findFileByPath(path)

  open val fileSystem: VirtualFileSystem get() = LocalFileSystem.getInstance()

  /** Who made the change; null for a change from outside the IDE. */
  open val requestor: Any? get() = null
}
