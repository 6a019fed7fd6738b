// Stand-in for the JavaScript plugin's references of Closure Library calls.
package com.intellij.lang.javascript.frameworks.gcl

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression

object JSGclReferenceContributor {
  /** Whether [methodExpression] is `goog.require`. */
  @JvmStatic
  fun isGoogRequireCall(methodExpression: JSExpression?): Boolean = methodExpression?.text == "goog.require"

  /** The module reference of a `goog.require` call; the stand-in makes none. */
  @JvmStatic
  fun getGclModuleReference(call: JSCallExpression): JSGclModuleReference? = null
}
