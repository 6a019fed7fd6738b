package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.typescript.tsc.gen.TypeFlagsValues
import com.intellij.lang.typescript.tsc.gen.intersects
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableType
import com.intellij.openapi.components.Service

/** Makes the JS plugin's types of the compiler's types the service sent; null for a type it has no JS type for. */
@Service(Service.Level.PROJECT)
class TypeScriptCompilerTypeConverter {
  /**
   * Only types with the any flag convert, to an any type of TypeScript source. Every other type
   * gives null.
   */
  fun toJSType(type: TscRefreshableType<*>): JSType? =
    if (intersects(type.flags, TypeFlagsValues.any)) JSAnyType.get(JSTypeSource.EMPTY_TS) else null
}
