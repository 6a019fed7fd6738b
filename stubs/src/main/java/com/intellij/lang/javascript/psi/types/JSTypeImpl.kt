// Stand-in for the JavaScript plugin's base of types: a type with no members unless it says so.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType

abstract class JSTypeImpl(override val source: JSTypeSource) : JSType {
  override fun asRecordType(): JSRecordType = JSRecordTypeImpl(source, emptyList())
  override fun toString(): String = typeText
}
