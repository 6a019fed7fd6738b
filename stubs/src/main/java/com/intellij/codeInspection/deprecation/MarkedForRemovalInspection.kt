// Stand-in for the Java plugin's inspection: a name of a declaration marked for removal.
package com.intellij.codeInspection.deprecation

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiJavaCodeReferenceElement

class MarkedForRemovalInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      // Matches forRemoval = true anywhere in the declaration's text; the Java plugin reads its
      // @Deprecated annotation.
      if (element is PsiJavaCodeReferenceElement && element.resolve()?.text?.contains(Regex("forRemoval\\s*=\\s*true")) == true) holder.registerProblem(element, "${element.text} is marked for removal")
    }
  }
}
