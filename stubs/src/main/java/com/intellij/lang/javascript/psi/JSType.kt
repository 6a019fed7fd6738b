// Stand-in for the JavaScript plugin's type of an expression: its text, where it comes from, the element it was read at,
// and its members as a record.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.psi.PsiElement

interface JSType : com.intellij.lang.javascript.psi.types.structure.JSTypeStructure {
  val source: JSTypeSource
  val sourceElement: PsiElement? get() = source.sourceElement
  fun getTypeText(): String
  /** The type's text for [format]; the stand-in writes all formats alike. */
  fun getTypeText(format: TypeTextFormat): String = getTypeText()
  /** Whether the type lists all the members a value may have; the stand-in's types are loose. */
  val isSourceStrict: Boolean get() = false
  fun withNewSource(source: JSTypeSource): JSType

  /** The type's members (properties and call signatures); none by default. */
  fun asRecordType(): JSRecordType = JSRecordTypeImpl(source, emptyList())

  /** Whether a value of [type] may be assigned where this type is asked for: one of the same type, `any`, or an unknown. */
  fun isDirectlyAssignableType(type: JSType?, context: com.intellij.util.ProcessingContext?): Boolean =
    type == null || this is com.intellij.lang.javascript.psi.types.JSAnyType || type is com.intellij.lang.javascript.psi.types.JSAnyType ||
    type.getTypeText() == getTypeText()

  /** The type with what it stands for worked out; the stand-in's types are already. */
  fun substitute(): JSType = this

  /** Whether [type] is the same type, by its text. */
  fun isEquivalentTo(type: JSType?, context: com.intellij.util.ProcessingContext?): Boolean = type?.getTypeText() == getTypeText()

  /** The type worked out as seen from [context]. */
  fun substitute(context: PsiElement?): JSType = substitute()

  /** The same type, checked strictly or loosely. */
  fun copyWithStrict(isStrict: Boolean): JSType = this

  /**
   * Only PRESENTABLE here; the plugin also has CODE.
   */
  enum class TypeTextFormat { PRESENTABLE }
}
