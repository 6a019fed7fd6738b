// Stand-in for the host platform's quick fix of an inspection problem.
package com.intellij.codeInspection

interface LocalQuickFix {
  val familyName: String
}
