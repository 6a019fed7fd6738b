// Stand-in for the JavaScript plugin's index: the file types whose files it indexes.
package com.intellij.lang.javascript.index

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry

object JavaScriptIndex {
  /** The JavaScript and TypeScript file types as registered by the plugin descriptors. */
  @JvmStatic
  fun getFileTypesToIndexJS(): List<FileType> =
    listOf("JavaScript", "TypeScript").mapNotNull { FileTypeRegistry.getInstance().findFileTypeByName(it) }
}
