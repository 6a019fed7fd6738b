// Stand-in for the JavaScript plugin's type named by a (qualified) name, such as `Foo` or `JSX.Element`.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

open class JSNamedType(val name: String, source: JSTypeSource, val context: JSContext) : JSTypeImpl(source) {
  override fun getTypeText(): String = name

  companion object {
    @JvmStatic
    fun isNamedTypeWithName(type: JSType?, name: String): Boolean = type is JSNamedType && type.name == name
  }
}
