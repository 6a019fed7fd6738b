// Stand-in for the JavaScript plugin's record type built from its members.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType

open class JSRecordTypeImpl(source: JSTypeSource, override val typeMembers: List<JSRecordType.TypeMember>) : JSTypeImpl(source), JSRecordType {
  override fun getTypeText(): String = typeMembers.joinToString(", ", "{", "}") {
      if (it is JSRecordType.PropertySignature) it.memberName + (if (it.isOptional) "?" else "") + ": " + (it.getJSType()?.getTypeText() ?: "any") else it.toString()
    }

  override fun asRecordType(): JSRecordType = this
}
