// Stand-in for the host platform's pointer to a range of a file that survives edits.
package com.intellij.psi

import com.intellij.openapi.util.TextRange

interface SmartPsiFileRange : SmartPsiElementPointer<PsiFile> {
  /** The range now; null once it is gone. */
  fun getPsiRange(): TextRange?
}
