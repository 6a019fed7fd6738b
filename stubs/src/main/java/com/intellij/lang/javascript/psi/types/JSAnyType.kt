// Stand-in for the JavaScript plugin's `any` type.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

class JSAnyType private constructor(override val source: JSTypeSource) : JSType {
  override fun getTypeText(): String = "any"
  override fun withNewSource(source: JSTypeSource): JSType = JSAnyType(source)

  companion object {
    @JvmStatic
    fun get(source: JSTypeSource): JSAnyType = JSAnyType(source)
  }
}
