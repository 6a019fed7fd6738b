// Stand-in for the JavaScript plugin's helpers of destructuring declarations.
package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSInitializerOwner
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable

object JSDestructuringUtil {
  /** The initializer the variable takes its value from: its own, or that of the pattern it stands in. */
  @JvmStatic
  fun getNearestInitializerStubSafely(variable: JSVariable): JSExpression? =
    variable.initializerOrStub ?: generateSequence(variable.parent) { it.parent }.takeWhile { it !is JSVarStatement }
      .filterIsInstance<JSInitializerOwner>().firstNotNullOfOrNull { it.initializerOrStub }
}
