// Stand-in for the host platform's parsed file: the tree a language's parser builds (here the caller builds it),
// with a stamp that counts the changes of the tree.
package com.intellij.extapi.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.impl.PsiElementBase

open class PsiFileBase(
  override val project: Project,
  override val virtualFile: VirtualFile,
  override val language: Language,
  vararg children: PsiElementBase,
) : PsiElementBase(*children), PsiFile {
  override val viewProvider: FileViewProvider = SingleRootFileViewProvider(virtualFile)

  override var modificationStamp: Long = 0L
    protected set

  override fun changed() {
    modificationStamp++
  }

  override fun toString(): String = "PsiFile:${virtualFile.name}"
}
