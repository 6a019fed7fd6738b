// Stand-in for the host platform's event of a file or folder copied into another folder.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileCopyEvent(override val file: VirtualFile, val newParent: VirtualFile, val newChildName: String) : VFileEvent(file.path)
