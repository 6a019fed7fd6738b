// Stand-in for the JavaScript plugin's PSI of a property of an object literal; shorthanded when written `{a}`.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSProperty : JSPsiElementBase {
  val isShorthanded: Boolean get() = false
  val value: JSExpression? get() = null
  /** A getter, `get a() {...}`. */
  val isGetProperty: Boolean get() = false
  /** The function the property's value is, `a: function() {}`; null otherwise. */
  fun tryGetFunctionInitializer(): JSFunction? = value as? JSFunction
  /** The implicit elements the property declares, as indexed. */
  val indexingData: com.intellij.lang.javascript.psi.stubs.JSElementIndexingData? get() = null

  companion object {
    @JvmField val ARRAY_FACTORY: com.intellij.util.ArrayFactory<JSProperty> = com.intellij.util.ArrayFactory { arrayOfNulls<JSProperty>(it) as Array<JSProperty> }
  }
}
