// Stand-in for the host platform's reference to a document for undo: the file it belongs to.
package com.intellij.openapi.command.undo

import com.intellij.openapi.vfs.VirtualFile

interface DocumentReference {
  fun getFile(): VirtualFile?
}
