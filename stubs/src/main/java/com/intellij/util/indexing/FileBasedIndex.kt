// Stand-in for the host platform's file index: here nothing is ever being indexed.
package com.intellij.util.indexing

import com.intellij.openapi.vfs.VirtualFile

class FileBasedIndex {
  fun getFileBeingCurrentlyIndexed(): VirtualFile? = null

  companion object {
    private val instance = FileBasedIndex()

    @JvmStatic
    fun getInstance(): FileBasedIndex = instance
  }
}
