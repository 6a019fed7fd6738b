// Stand-in for the JavaScript plugin's resolve processor: shown declarations one by one, it keeps those named as its
// sink asks and stops (false) at the first.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState

class SinkResolveProcessor<T : ResolveResultSink>(val sink: T) {
  /** Whether only declarations usable as types count. */
  var isTypeContext: Boolean = false
  /** Whether only the file's own declarations count. */
  var isLocalResolve: Boolean = false

  /**
   * Ignores isTypeContext, isLocalResolve and state.
   */
  fun execute(element: PsiElement, state: ResolveState): Boolean {
    if ((element as? JSElement)?.name != sink.name) return true
    sink.results.add(element)
    return false
  }
}
