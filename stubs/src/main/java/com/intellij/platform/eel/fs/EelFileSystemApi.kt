// Stand-in for the remote agent's file-system API.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.path.EelPath

interface EelFileSystemApi {
  class WriteOptions private constructor(val path: EelPath) {
    class Builder(private val path: EelPath) {
      fun build(): WriteOptions = WriteOptions(path)
    }
  }

  interface FileWriterError {
    val message: String
  }

  enum class ReplaceExistingDuringMove { REPLACE_EVERYTHING, DO_NOT_REPLACE }

  /** A directory entry: its name and whether it is a directory or a link. */
  data class Entry(val name: String, val isDirectory: Boolean, val isSymLink: Boolean)

  suspend fun openForWriting(options: WriteOptions): EelResult<EelOpenedFile.Writer, FileWriterError>
  suspend fun readFully(path: EelPath): ByteArray
  suspend fun listDirectory(path: EelPath): List<Entry>
  suspend fun move(source: EelPath, target: EelPath, replaceExisting: ReplaceExistingDuringMove, followLinks: Boolean)
  suspend fun delete(path: EelPath, removeContent: Boolean)
}
