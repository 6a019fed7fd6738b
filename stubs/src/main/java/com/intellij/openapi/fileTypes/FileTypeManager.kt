// Stand-in for the host platform's file-type manager: file types by file name, from the registry of plugin.xml file types.
package com.intellij.openapi.fileTypes

class FileTypeManager private constructor() {
  fun getFileTypeByFileName(fileName: String): FileType = FileTypeRegistry.getInstance().getFileTypeByFileName(fileName)

  companion object {
    private val instance = FileTypeManager()

    @JvmStatic
    fun getInstance(): FileTypeManager = instance
  }
}
