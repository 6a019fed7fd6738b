// Stand-in for the JavaScript plugin's factory of types by name: the primitive names give the primitive types.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType

object JSNamedTypeFactory {
  /**
   * Only these four names give primitive types here; the plugin maps more.
   */
  @JvmStatic
  fun createType(name: String, source: JSTypeSource, context: JSContext): JSType = when (name) {
    "string" -> JSStringType(source)
    "number" -> JSNumberType(source)
    "boolean" -> JSBooleanType(source)
    "any" -> JSAnyType.get(source)
    else -> JSNamedType(name, source, context)
  }

  @JvmStatic
  fun createType(name: String, source: JSTypeSource, context: JSTypeContext): JSType =
    createType(name, source, if (context == JSTypeContext.STATIC) JSContext.STATIC else JSContext.INSTANCE)

  /** The type of any function. */
  /** The type of no value, `never`, read at [context]. */
  @JvmStatic
  fun createNeverType(context: com.intellij.psi.PsiElement): JSType = JSNamedType("never", JSTypeSource(context, true), JSContext.INSTANCE)

  @JvmStatic
  fun createFunctionType(source: JSTypeSource): JSType = JSNamedType("Function", source, JSContext.INSTANCE)
}
