// Stand-in for the host platform's status of a file under version control.
package com.intellij.openapi.vcs

class FileStatus private constructor(val id: String) {
  override fun toString(): String = id

  companion object {
    @JvmField val NOT_CHANGED = FileStatus("NOT_CHANGED")
    @JvmField val ADDED = FileStatus("ADDED")
    @JvmField val MODIFIED = FileStatus("MODIFIED")
    @JvmField val DELETED = FileStatus("DELETED")
  }
}
