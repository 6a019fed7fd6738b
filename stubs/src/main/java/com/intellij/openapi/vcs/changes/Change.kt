// Stand-in for the host platform's change of a file under version control: the file and how it changed.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vfs.VirtualFile

class Change(val virtualFile: VirtualFile, val fileStatus: FileStatus) {
  override fun toString(): String = "${virtualFile.name} ($fileStatus)"
}
