// Stand-in for the host platform's file type that tells its files by looking at them rather than by name.
package com.intellij.openapi.fileTypes.ex

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

interface FileTypeIdentifiableByVirtualFile : FileType {
  fun isMyFileType(file: VirtualFile): Boolean
}
