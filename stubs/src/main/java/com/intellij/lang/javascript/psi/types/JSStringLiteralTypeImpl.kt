// Stand-in for the JavaScript plugin's type of one string value, `"foo"`.
package com.intellij.lang.javascript.psi.types

class JSStringLiteralTypeImpl(val literal: String, source: JSTypeSource) : JSTypeImpl(source) {
  override fun getTypeText(): String = "\"$literal\""
}
