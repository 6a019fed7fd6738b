// Stand-in for the JavaScript plugin's function or function signature: its parameters and return type.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSFunctionItem : PsiElement {
  val parameters: Array<out JSParameterItem> get() = emptyArray()
  /** The parameters as variables of the body. */
  val parameterVariables: Array<out JSParameterItem> get() = parameters
  /** The type the function returns; null where it is not known. */
  val returnType: JSType? get() = null
  val returnTypeStructure: com.intellij.lang.javascript.psi.types.structure.JSTypeStructure? get() = returnType
  /** A getter, `get name() {...}`. */
  val isGetProperty: Boolean get() = false
  /** A setter, `set name(v) {...}`. */
  val isSetProperty: Boolean get() = false
  /** Whether the body reads `arguments`. */
  val isReferencesArguments: Boolean get() = false
  /** Whether it is marked `override`. */
  val isOverride: Boolean get() = false
}
