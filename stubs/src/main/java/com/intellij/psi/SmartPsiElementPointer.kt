// Stand-in for the host platform's smart pointer to a PSI element: the element while it is valid.
package com.intellij.psi

import com.intellij.model.Pointer

interface SmartPsiElementPointer<E : PsiElement> : Pointer<E> {
  val element: E? get() = dereference()

  /** The file the element stands in. */
  val virtualFile: com.intellij.openapi.vfs.VirtualFile? get() = element?.containingFile?.virtualFile
}
