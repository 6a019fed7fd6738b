// Stand-in for the JavaScript plugin's type helpers.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import java.util.function.Predicate
import java.util.stream.Stream

object JSTypeUtils {
  /**
   * Always 0, so types cached on it never go stale; the plugin's changes with edits.
   */
  private val typeInvalidation = ModificationTracker { 0L }

  /** What cached types depend on. */
  @JvmStatic
  fun getTypeInvalidationDependency(): Any = typeInvalidation

  /** The function types [type] holds: the type itself when it is `Function` or has call signatures. */
  @JvmStatic
  fun getFunctionType(type: JSType?, allowUnions: Boolean, context: PsiElement?): Stream<JSType> =
    if (type != null && (JSNamedType.isNamedTypeWithName(type, "Function") || type.asRecordType().callSignatures.isNotEmpty())) Stream.of(type)
    else Stream.empty()

  /** The namespace type [type] is an instance of; the stand-in tracks no namespaces. */
  @JvmStatic
  fun getNamespaceMatchingType(type: JSType?, strict: Boolean): JSType? = null

  /** [type] without its `undefined` and `null` parts. */
  @JvmStatic
  fun removeNullableComponents(type: JSType): JSType =
    if (type is JSUnionType)
      JSCompositeTypeFactory.createUnionType(type.source, type.types.filter { it !is JSUndefinedType && it.getTypeText() != "null" })
    else type

  @JvmStatic
  fun isNullOrAny(type: JSType?): Boolean = type == null || type is JSAnyType

  @JvmStatic
  fun unwrapType(type: JSType?): JSType? = type

  @JvmStatic
  fun getValuableType(type: JSType?, context: PsiElement?): JSType? = type

  @JvmStatic
  fun applyGenericArguments(type: JSType?, substitutor: JSTypeSubstitutor?): JSType? = substitutor?.substitute(type) ?: type

  /** The one argument of a generic type whose base type passes [condition]. */
  @JvmStatic
  fun getSingleGenericArgTypeFromGenericType(type: JSGenericTypeImpl, condition: Predicate<JSType?>, onlyOne: Boolean): JSType? =
    if (condition.test(type.type) && (!onlyOne || type.arguments.size == 1)) type.arguments.firstOrNull() else null

  @JvmStatic
  fun isAnyType(type: JSType?): Boolean = type?.getTypeText() == "any" || type?.getTypeText() == "unknown"
}
