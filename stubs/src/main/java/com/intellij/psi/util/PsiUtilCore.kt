// Stand-in for the host platform's PSI utilities.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object PsiUtilCore {
  /** The leaf of [file] at [offset]; the file itself when no leaf holds it (an empty file, or the end of the text). */
  @JvmStatic
  fun getElementAtOffset(file: PsiFile, offset: Int): PsiElement = file.findElementAt(offset) ?: file.findElementAt(offset - 1) ?: file
}
