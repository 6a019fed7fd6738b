package com.intellij.lang.typescript.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object TypeScriptPsiUtil {
  /** The innermost element that covers all of [range]; null when the file has no element at its start. */
  @JvmStatic
  fun getPsiElementByRange(file: PsiFile, range: TextRange): PsiElement? {
    var element = file.findElementAt(range.startOffset) ?: return null
    while (!element.textRange.contains(range)) element = element.parent ?: return element
    return element
  }
}
