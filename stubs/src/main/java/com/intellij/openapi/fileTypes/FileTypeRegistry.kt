// Stand-in for the host platform's file-type registry: the file types the plugin descriptors register
// (<fileType implementationClass=... fieldName=... extensions="a;b"/>), looked up by a file's extension, then, for a
// file no extension claims, by asking the types that tell their files by looking at them.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile
import com.intellij.openapi.vfs.VirtualFile

class FileTypeRegistry private constructor() {
  private val registered: List<Pair<Set<String>, FileType>> by lazy {
    // a file type whose class doesn't load is left out, as the host leaves out a broken plugin's
    ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.fileType").attributeList.mapNotNull { (attrs, loader) ->
      val cls = runCatching { Class.forName(attrs.getValue("implementationClass"), true, loader) }.getOrNull() ?: return@mapNotNull null
      val type = cls.getField(attrs["fieldName"] ?: "INSTANCE").get(null) as FileType
      attrs["extensions"].orEmpty().split(';').filter { it.isNotEmpty() }.map { it.lowercase() }.toSet() to type
    }
  }

  /** The types registered for whole file names (fileNames="Dockerfile;..."). */
  private val byFileName: Map<String, FileType> by lazy {
    ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.fileType").attributeList.flatMap { (attrs, loader) ->
      val names = attrs["fileNames"].orEmpty().split(';').filter { it.isNotEmpty() }
      if (names.isEmpty()) emptyList()
      else runCatching { Class.forName(attrs.getValue("implementationClass"), true, loader) }.getOrNull()?.getField(attrs["fieldName"] ?: "INSTANCE")?.get(null)
        ?.let { type -> names.map { it to type as FileType } }.orEmpty()
    }.toMap()
  }

  fun getFileTypeByFileName(fileName: String): FileType {
    byFileName[fileName]?.let { return it }
    val extension = fileName.substringAfterLast('.', "").lowercase()
    return registered.firstOrNull { extension in it.first }?.second ?: FileTypes.UNKNOWN
  }

  fun findFileTypeByName(name: String): FileType? = registered.map { it.second }.firstOrNull { it.name == name }

  fun getFileTypeByFile(file: VirtualFile): FileType =
    getFileTypeByFileName(file.name).takeIf { it != FileTypes.UNKNOWN }
    ?: registered.map { it.second }.filterIsInstance<FileTypeIdentifiableByVirtualFile>().firstOrNull { it.isMyFileType(file) }
    ?: FileTypes.UNKNOWN

  companion object {
    private val instance = FileTypeRegistry()

    @JvmStatic
    fun getInstance(): FileTypeRegistry = instance
  }
}
