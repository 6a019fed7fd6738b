// Stand-in for the Kotlin analysis API's diagnostic: its factory's name, the element and the ranges it marks.
package org.jetbrains.kotlin.analysis.api.diagnostics

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class KaDiagnosticWithPsi<PSI : PsiElement>(val psi: PSI, val factoryName: String) {
  /**
   * Here the one range is always the whole element, while the Kotlin analysis API can mark just
   * parts of it.
   */
  val textRanges: Collection<TextRange> get() = listOf(psi.textRange)
}
