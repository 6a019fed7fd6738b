// Stand-in for the host platform's event of a file or folder moved to another folder.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileMoveEvent(override val file: VirtualFile, val newParent: VirtualFile) : VFileEvent(file.path)
