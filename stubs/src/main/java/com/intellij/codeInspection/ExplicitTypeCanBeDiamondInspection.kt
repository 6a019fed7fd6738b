// Stand-in for the Java plugin's inspection: type arguments of a new instance that a variable's type already gives.
package com.intellij.codeInspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiVariable

class ExplicitTypeCanBeDiamondInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (element is PsiNewExpression && element.parent is PsiVariable && Regex("""^new\s+[\w.]+\s*<[^<>]+>\s*\(""").containsMatchIn(element.text)) holder.registerProblem(element, "Explicit type argument can be replaced with <>")
    }
  }
}
