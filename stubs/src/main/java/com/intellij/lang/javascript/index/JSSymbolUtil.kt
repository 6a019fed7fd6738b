// Stand-in for the JavaScript plugin's helpers of symbol names.
package com.intellij.lang.javascript.index

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSParameter

object JSSymbolUtil {
  /** Whether [name] is a plain name, usable as `a.name`. */
  @JvmStatic
  fun isValidPropertyName(name: String): Boolean = name.isNotEmpty() && (name[0].isLetter() || name[0] == '_' || name[0] == '$') && name.all { it.isLetterOrDigit() || it == '_' || it == '$' }

  /** The `require(...)` call the parameter is bound to in an AMD module; none in the stand-in. */
  @JvmStatic
  fun getParameterInitializationIfRequireArgument(parameter: JSParameter): JSCallExpression? = null
}
