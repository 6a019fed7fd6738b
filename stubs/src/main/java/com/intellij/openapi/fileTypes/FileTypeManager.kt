// Stand-in for the host platform's file-type manager: file types by file name: a registered file type that names the
// file (<fileType fileNames="a;b"/>), else the one the registry of plugin.xml file types gives by its extension.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.application.ApplicationManager

class FileTypeManager private constructor() {
  fun getFileTypeByFileName(fileName: CharSequence): FileType {
    val name = fileName.toString()
    val byName = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.fileType").attributeList
      .firstOrNull { (attrs, _) -> name in attrs["fileNames"].orEmpty().split(';') }
    return byName?.let { (attrs, loader) -> Class.forName(attrs.getValue("implementationClass"), true, loader).getField(attrs["fieldName"] ?: "INSTANCE").get(null) as FileType }
           ?: FileTypeRegistry.getInstance().getFileTypeByFileName(name)
  }

  companion object {
    private val instance = FileTypeManager()

    @JvmStatic
    fun getInstance(): FileTypeManager = instance
  }
}
