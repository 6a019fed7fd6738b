// Stand-in for the JavaScript plugin's function with the type arguments it is called with.
package com.intellij.javascript

import com.intellij.lang.javascript.psi.JSFunctionItem

interface JSFunctionWithSubstitutor {
  val function: JSFunctionItem
}
