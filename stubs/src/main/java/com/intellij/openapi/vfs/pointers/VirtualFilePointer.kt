// Stand-in for the host platform's file pointer: the file while it exists and the pointer is not released.
package com.intellij.openapi.vfs.pointers

import com.intellij.openapi.vfs.VirtualFile

class VirtualFilePointer internal constructor(private val target: VirtualFile) {
  @Volatile internal var released = false

  val file: VirtualFile? get() = target.takeIf { !released && it.isValid }
}
