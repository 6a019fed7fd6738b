// Stand-in for the JavaScript plugin's base of types: a type with no members unless it says so.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

abstract class JSTypeImpl(override val source: JSTypeSource) : JSType {
  /** The stand-in's types keep the source they were made with. */
  override fun withNewSource(source: JSTypeSource): JSType = this
  override fun toString(): String = getTypeText()
}
