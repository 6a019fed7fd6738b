// Stand-in for the JavaScript plugin's factory of union types: none of no type, the type itself of one.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

object JSCompositeTypeFactory {
  @JvmStatic
  fun createUnionType(source: JSTypeSource, types: List<JSType>): JSType = types.distinct().singleOrNull() ?: JSUnionType(source, types.distinct())

  @JvmStatic
  fun createContextualUnionType(types: Collection<JSType?>, source: JSTypeSource): JSType? =
    types.filterNotNull().takeIf { it.isNotEmpty() }?.let { createUnionType(source, it) }
}
