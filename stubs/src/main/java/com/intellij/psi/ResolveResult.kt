// Stand-in for the host platform's one candidate of a reference's resolution.
package com.intellij.psi

interface ResolveResult {
  val element: PsiElement?

  /** False for a candidate that does not fit (wrong kind, not visible); true by default where an element was found. */
  val isValidResult: Boolean get() = element != null

  companion object {
    @JvmField val EMPTY_ARRAY: Array<ResolveResult> = emptyArray()
  }
}
