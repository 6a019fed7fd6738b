// Stand-in for the Rust plugin's parsed Rust file: the root of the file's tree; its changes go to the file's document.
package org.ixbetec.lang.core.psi

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiElementBase
import org.ixbetec.lang.core.psi.ext.RsMod

class RsFile(override val project: Project, val virtualFile: VirtualFile, vararg children: PsiElementBase) : PsiElementBase(*children), RsMod {
  override fun changed() {
    FileDocumentManager.getInstance().getDocument(virtualFile)?.setText(text)
  }
}
