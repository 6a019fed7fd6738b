// Stand-in for the host platform's PSI file.
package com.intellij.psi

interface PsiFile : PsiFileSystemItem {
  val viewProvider: FileViewProvider
  override val isDirectory: Boolean get() = false
  override val containingFile: PsiFile get() = this
  /** The file this one is a copy of (for completion); the file itself when it is no copy. */
  val originalFile: PsiFile get() = this

  /** The directory the file stands in. */
  val containingDirectory: PsiDirectory? get() = virtualFile.parent?.let { PsiManager.getInstance(project).findDirectory(it) }
  /** Counts the changes of the file's tree. */
  val modificationStamp: Long get() = 0L
  /** The type of the file, by its name. */
  val fileType: com.intellij.openapi.fileTypes.FileType get() = com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(name)
  /** The document of the file's text. */
  val fileDocument: com.intellij.openapi.editor.Document
    get() = checkNotNull(com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(virtualFile)) { "No document of $virtualFile" }
}
