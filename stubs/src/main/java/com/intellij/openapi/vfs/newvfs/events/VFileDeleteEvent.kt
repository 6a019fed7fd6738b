// Stand-in for the host platform's event of a file or folder about to be deleted.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileDeleteEvent(override val file: VirtualFile) : VFileEvent(file.path)
