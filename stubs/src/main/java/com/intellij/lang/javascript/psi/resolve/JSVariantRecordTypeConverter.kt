// Stand-in for the JavaScript plugin's conversion of a type to a record.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

object JSVariantRecordTypeConverter {
  @JvmStatic
  fun getTypeAsRecord(type: JSType, context: PsiElement?): JSRecordType = type.asRecordType()
}
