// Stand-in for the JavaScript plugin's type `any`.
package com.intellij.lang.javascript.psi.types

class JSAnyType private constructor(source: JSTypeSource) : JSTypeImpl(source) {
  override val typeText: String get() = "any"

  companion object {
    @JvmStatic
    fun get(source: JSTypeSource): JSAnyType = JSAnyType(source)
  }
}
