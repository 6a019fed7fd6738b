// Stand-in for the JavaScript plugin's helpers of composite types.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType

object JSCompositeTypeImpl {
  /** Whether no value of [type] has properties: `undefined`, `void`, or a union of only these. */
  @JvmStatic
  fun hasNoRecordType(type: JSType): Boolean =
    type is JSUndefinedType || type is JSVoidType || type is JSUnionType && type.types.all { hasNoRecordType(it) }
}
