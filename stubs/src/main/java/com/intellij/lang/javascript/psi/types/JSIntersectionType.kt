// Stand-in for the JavaScript plugin's intersection type `A & B`: the members of all its types.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType

class JSIntersectionType(source: JSTypeSource, val types: List<JSType>) : JSTypeImpl(source) {
  override fun getTypeText(): String = types.joinToString(" & ") { it.getTypeText() }
  override fun asRecordType(): JSRecordType = JSRecordTypeImpl(source, types.flatMap { it.asRecordType().typeMembers })
}
