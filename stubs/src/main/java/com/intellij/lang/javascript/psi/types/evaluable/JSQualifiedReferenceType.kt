// Stand-in for the JavaScript plugin's type of a member of another type, `Q.name`.
package com.intellij.lang.javascript.psi.types.evaluable

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSQualifiedReferenceType(val referenceName: String, val qualifier: JSType, source: JSTypeSource) : JSTypeImpl(source) {
  override fun getTypeText(): String = qualifier.getTypeText() + "." + referenceName
}
