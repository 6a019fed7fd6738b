// Stand-in for the JavaScript plugin's property signature made of several function signatures (overloads).
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType

class JSCompositeFunctionPropertySignatureImpl(override val memberName: String, val members: List<JSRecordType.PropertySignature>) :
  JSRecordType.PropertySignature {
  override fun getJSType(): JSType? = members.firstOrNull()?.getJSType()
  override val isOptional: Boolean get() = members.all { it.isOptional }
  override val memberSource: JSRecordType.MemberSource = object : JSRecordType.MemberSource {
    override val singleElement get() = null
    override val isUnion: Boolean get() = true
  }
}
