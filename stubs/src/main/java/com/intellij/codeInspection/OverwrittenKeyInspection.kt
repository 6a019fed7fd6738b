// Stand-in for the Java plugin's inspection: a key put twice into one map by statements of one block.
package com.intellij.codeInspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiExpressionStatement

class OverwrittenKeyInspection : LocalInspectionTool() {
  private fun key(statement: PsiElement) = Regex("""^(\w+)\.put\(([^,]+),""").find(statement.text.trim())?.groupValues?.drop(1)

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (element is PsiExpressionStatement && key(element) != null && element.parent?.children.orEmpty().takeWhile { it !== element }.any { key(it) == key(element) }) holder.registerProblem(element, "Key is overwritten")
    }
  }
}
