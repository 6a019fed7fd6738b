// Stand-in for the container plugin's parsed Dockerfile: the root of its tree, in the Dockerfile language.
package com.intellij.docker.dockerFile

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.impl.PsiElementBase

class DockerPsiFile(override val project: Project, override val virtualFile: VirtualFile, vararg children: PsiElementBase) : PsiElementBase(*children), PsiFile {
  override val viewProvider: FileViewProvider = SingleRootFileViewProvider(virtualFile)
  override val language: Language get() = DOCKERFILE

  companion object DOCKERFILE : Language("Dockerfile")
}
