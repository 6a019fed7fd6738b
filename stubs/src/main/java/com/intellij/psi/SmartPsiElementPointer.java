// Stand-in for the host platform's pointer to a PSI element that survives edits: the element while it is there.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  VirtualFile getVirtualFile();
}
