// Stand-in for the data-grid API's data loader: reads files of some formats as tables, row by row, into a consumer.
package com.intellij.database.loaders

import com.intellij.database.extensions.DataConsumer
import com.intellij.openapi.vfs.VirtualFile

interface DataLoader {
  val id: String
  /** True for formats that hold tables and nothing else, so their files open as tables first. */
  val isTableFirstFormat: Boolean
  val associatedExtensions: Collection<String>
  fun isSuitable(file: VirtualFile): Boolean
  /** Reads [file] and hands its columns, rows and messages to [consumer]. */
  fun load(file: VirtualFile, consumer: DataConsumer)
  fun cleanup()
}
