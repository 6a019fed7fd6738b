// Stand-in for the JavaScript plugin's property of a record type: name, type, optional and read-only flags.
package com.intellij.lang.javascript.psi.types.recordImpl

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

class PropertySignatureImpl @JvmOverloads constructor(override val memberName: String, private val jsType: JSType?, override val isOptional: Boolean,
                            val isReadOnly: Boolean, private val element: PsiElement? = null) : JSRecordType.PropertySignature {
  override fun getJSType(): JSType? = jsType
  override val memberSource: JSRecordType.MemberSource = object : JSRecordType.MemberSource {
    override val singleElement: PsiElement? get() = element
  }
}
