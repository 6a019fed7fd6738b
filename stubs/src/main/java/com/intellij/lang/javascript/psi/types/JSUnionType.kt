// Stand-in for the JavaScript plugin's union type `A | B`: a value of one of its types, so only the members all have.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType

class JSUnionType(source: JSTypeSource, val types: List<JSType>) : JSTypeImpl(source) {
  override fun getTypeText(): String = types.joinToString(" | ") { it.getTypeText() }

  override fun asRecordType(): JSRecordType {
    val records = types.map { it.asRecordType() }
    val first = records.firstOrNull() ?: return JSRecordTypeImpl(source, emptyList())
    return JSRecordTypeImpl(source, first.typeMembers.filter { member ->
      member !is JSRecordType.PropertySignature || records.all { it.hasProperty(member.memberName) }
    })
  }
}
