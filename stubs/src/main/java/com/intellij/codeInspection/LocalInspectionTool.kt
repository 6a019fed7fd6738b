// Stand-in for the host platform's inspection of a file: a visitor that reports problems to a holder.
package com.intellij.codeInspection

import com.intellij.psi.PsiElementVisitor

abstract class LocalInspectionTool {
  /** The inspection's id: its class name without "Inspection". */
  open val shortName: String get() = javaClass.simpleName.removeSuffix("Inspection")

  abstract fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor
}
