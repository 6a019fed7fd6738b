// Stand-in for the host platform's file that says its own file type.
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType

interface VirtualFileWithAssignedFileType {
  fun getAssignedFileType(): FileType?
}
