// Stand-in for the host platform's PSI manager: one PSI file or directory per file on disk, cached; a file is built by the
// parser definition (extension lang.parserDefinition) of the language its file type names, else it is a plain tree-less one.
package com.intellij.psi

import com.intellij.lang.ParserDefinition
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.file.PsiDirectoryImpl
import com.intellij.psi.impl.source.PsiFileImpl

@Service(Service.Level.PROJECT)
class PsiManager(val project: Project) {
  private val items = HashMap<VirtualFile, PsiFileSystemItem>()

  fun findFile(file: VirtualFile): PsiFile? =
    if (!file.isValid || file.isDirectory) null else synchronized(items) { items.getOrPut(file) { parsed(file) ?: PsiFileImpl(project, file) } as PsiFile }

  private fun parsed(file: VirtualFile): PsiFile? {
    val point = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").point
    val viewProvider = SingleRootFileViewProvider(file, this)
    val definition = point.attributeList.zip(point.extensionList)
      .firstOrNull { registered -> viewProvider.languages.any { it.id == registered.first.first["language"] } }?.second ?: return null
    return definition.createFile(viewProvider)
  }

  /** The files found or kept so far. */
  val files: List<PsiFile> get() = synchronized(items) { items.values.filterIsInstance<PsiFile>() }

  fun findDirectory(file: VirtualFile): PsiDirectory? =
    if (!file.isValid || !file.isDirectory) null else synchronized(items) { items.getOrPut(file) { PsiDirectoryImpl(project, file) } as PsiDirectory }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}
