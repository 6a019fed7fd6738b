// Stand-in for the Java plugin's PSI: a try statement.
package com.intellij.psi

interface PsiTryStatement : PsiStatement {
  val catchSections: Array<PsiCatchSection>
}
