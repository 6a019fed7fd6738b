// Stand-in for the host platform's event of a file whose content changed.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileContentChangeEvent(override val file: VirtualFile) : VFileEvent(file.path)
