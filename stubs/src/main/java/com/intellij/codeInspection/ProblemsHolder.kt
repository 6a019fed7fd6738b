// Stand-in for the host platform's holder of the problems an inspection reports on a file.
package com.intellij.codeInspection

class ProblemsHolder(val isOnTheFly: Boolean) {
  val results = ArrayList<ProblemDescriptorBase>()

  fun registerProblem(descriptor: ProblemDescriptorBase) {
    results.add(descriptor)
  }

  /** Reports [description] on the whole of [element]. */
  fun registerProblem(element: com.intellij.psi.PsiElement, description: String) {
    registerProblem(ProblemDescriptorBase(element, element, description, null, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false, null, true, isOnTheFly))
  }
}
