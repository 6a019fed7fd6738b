// Stand-in for the Java plugin's highlighting visitor. It is no compiler: its only error is a name that resolves to
// nothing ("Cannot resolve symbol"), reported to the holder it runs with.
package com.intellij.codeInsight.daemon.impl.analysis

import com.intellij.codeInsight.daemon.JavaErrorBundle
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaCodeReferenceElement

open class HighlightVisitorImpl : PsiElementVisitor() {
  private var holder: HighlightInfoHolder? = null

  /** Makes the results go to [holder]. */
  fun prepareToRunAsInspection(holder: HighlightInfoHolder) {
    this.holder = holder
  }

  /** Runs [action] with the results going to [holder]; true when it ran. */
  fun analyze(file: PsiFile, updateWholeFile: Boolean, holder: HighlightInfoHolder, action: Runnable): Boolean {
    this.holder = holder
    action.run()
    return true
  }

  fun visit(element: PsiElement) {
    if (element !is PsiJavaCodeReferenceElement || element.resolve() != null || element.multiResolve(false).isNotEmpty()) return
    holder?.add(HighlightInfo.newHighlightInfo(HighlightInfoType.WRONG_REF)
                  .description(JavaErrorBundle.message("cannot.resolve.symbol", element.referenceName ?: element.text)).range(element).create())
  }

  override fun visitElement(element: PsiElement) = visit(element)
}
