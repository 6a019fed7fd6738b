// Stand-in for the host platform's file attribute: a versioned record that the file system keeps per file id
// (here in memory, for as long as the application runs).
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap

class FileAttribute(private val id: String, private val version: Int, private val fixedSize: Boolean) {
  /** The stored record, or null if there is none or it was written under another version. */
  fun readFileAttribute(file: VirtualFile): AttributeInputStream? {
    val (storedVersion, bytes) = records["$id/${(file as VirtualFileWithId).getId()}"] ?: return null
    return if (storedVersion == version) AttributeInputStream(ByteArrayInputStream(bytes)) else null
  }

  /** A stream whose bytes replace the record when it is closed. */
  fun writeFileAttribute(file: VirtualFile): AttributeOutputStream {
    val key = "$id/${(file as VirtualFileWithId).getId()}"
    return AttributeOutputStream(ByteArrayOutputStream()) { records[key] = version to it }
  }

  private companion object {
    val records = ConcurrentHashMap<String, Pair<Int, ByteArray>>()
  }
}
