// Stand-in for the JavaScript plugin's type of a `require("m")` call.
package com.intellij.lang.javascript.psi.types.evaluable

import com.intellij.lang.javascript.psi.JSType

interface JSRequireCallExpressionType : JSType {
  /** The module name the call requires. */
  fun resolveReferencedModule(): String?
}
