// Stand-in for the host platform's holder of the problems an inspection reports on a file.
package com.intellij.codeInspection

class ProblemsHolder(val isOnTheFly: Boolean) {
  val results = ArrayList<ProblemDescriptorBase>()

  fun registerProblem(descriptor: ProblemDescriptorBase) {
    results.add(descriptor)
  }
}
