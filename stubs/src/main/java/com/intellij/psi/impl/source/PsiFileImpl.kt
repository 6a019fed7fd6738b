// Stand-in for the host platform's PSI file over a file on disk.
package com.intellij.psi.impl.source

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.SingleRootFileViewProvider

class PsiFileImpl(override val project: Project, override val virtualFile: VirtualFile) : PsiFile {
  override val viewProvider: FileViewProvider = SingleRootFileViewProvider(virtualFile)

  /** The file's text: its document's (the file has no tree whose text it could join). */
  override val text: String get() = FileDocumentManager.getInstance().getDocument(virtualFile)?.text ?: ""

  /** The file's stub tree; the stand-in builds none. */
  val stubTree: com.intellij.psi.stubs.StubTree? get() = null
  val stub: com.intellij.psi.stubs.PsiFileStub<*>? get() = stubTree?.root
  val fileElementType: com.intellij.psi.tree.IElementType? get() = null
  /**
   * Both halves are always null here.
   */
  val stubTreeOrFileElement: com.intellij.openapi.util.Pair<com.intellij.psi.stubs.StubTree?, com.intellij.psi.impl.source.tree.FileElement?> get() = com.intellij.openapi.util.Pair(stubTree, null)

  override fun toString(): String = "PsiFile:${virtualFile.path}"
}
