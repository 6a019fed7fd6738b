// Stand-in for the JavaScript plugin's type of an expression: its text, where it comes from, the element it was read at,
// and its members as a record.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.psi.PsiElement

interface JSType {
  val source: JSTypeSource
  val sourceElement: PsiElement? get() = source.sourceElement
  fun getTypeText(): String
  fun withNewSource(source: JSTypeSource): JSType

  /** The type's members (properties and call signatures); none by default. */
  fun asRecordType(): JSRecordType = JSRecordTypeImpl(source, emptyList())

  /** The same type, checked strictly or loosely. */
  fun copyWithStrict(isStrict: Boolean): JSType = this
}
