/*
 * A file gets code vision hints only when DialectDetector finds a dialect for it. Within such a
 * file, an element counts only when getLocationKind gives it a kind.
 */
package com.intellij.lang.javascript.hints

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** The places of JavaScript files that get code vision hints: classes and their members. */
object JSCodeVisionLocations {
  fun acceptsFile(file: PsiFile): Boolean = DialectDetector.dialectOfElement(file) != null

  fun isImportantLocation(element: PsiElement): Boolean = getLocationKind(element) != null

  /**
   * The JSClass branch is tested first, so a class that sits inside another class is still CLASS,
   * not MEMBER.
   */
  fun getLocationKind(element: PsiElement): JSCodeVisionLocationKind? = when {
    element is JSClass -> JSCodeVisionLocationKind.CLASS
    // A member is any JSPsiElementBase for which JSUtils finds a containing class. Elements
    // outside classes fall through to null and get no hint.
    element is JSPsiElementBase && JSUtils.getMemberContainingClass(element) != null -> JSCodeVisionLocationKind.MEMBER
    else -> null
  }
}
