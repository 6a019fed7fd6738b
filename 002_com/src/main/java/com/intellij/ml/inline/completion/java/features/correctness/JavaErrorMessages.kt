/*
 * Classifies Java highlighting error messages by matching them against patterns built from the
 * JavaErrorBundle texts when the enum is initialized. Each constant's regexPattern is compiled
 * lazily into regex. fromMessage tries the constants in declaration order and returns the first
 * whose regex matches the whole message, falling back to JEM_UNKNOWN.
 */
package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.JavaErrorBundle
import com.intellij.ml.inline.completion.features.correctness.MessageEnum

/**
 * Enum class with messages' regex patters from for exceptions and messages to be determined
 *
 * @property[regexPattern] pattern of the [kotlin.text.Regex] parameter
 */
enum class JavaErrorMessages(override val regexPattern: String?) : MessageEnum {
  JEM_NOT_A_STATEMENT(JavaErrorBundle.message("not.a.statement")),
  JEM_INVALID_STATEMENT(JavaErrorBundle.message("invalid.statement")),
  /**
   * Placeholder arguments are filled with ".+", so this pattern matches the message for any
   * non-empty symbol name. Constants with no arguments match only the fixed text.
   */
  JEM_CANNOT_RESOLVE_SYMBOL(JavaErrorBundle.message("cannot.resolve.symbol", ".+")),
  JEM_EXPRESSION_EXPECTED(JavaErrorBundle.message("expected.expression")),
  JEM_IDENTIFIER_EXPECTED(JavaErrorBundle.message("expected.identifier")),
  JEM_STATEMENT_EXPECTED(JavaErrorBundle.message("expected.statement")),
  JEM_BOOLEAN_EXPRESSION_EXPECTED(JavaErrorBundle.message("expected.boolean.expression")),
  JEM_CANNOT_RESOLVE_CLASS(JavaErrorBundle.message("error.cannot.resolve.class", ".+")),
  JEM_CANNOT_RESOLVE_CLASS_OR_PACKAGE(JavaErrorBundle.message("error.cannot.resolve.class.or.package", ".+")),
  JEM_DECLARATION_NOT_ALLOWED_HERE(JavaErrorBundle.message("declaration.not.allowed")),
  JEM_IDENTIFIER_NOT_ALLOWED_HERE(JavaErrorBundle.message("identifier.is.not.allowed.here")),
  JEM_UNKNOWN_CLASS(JavaErrorBundle.message("unknown.class", ".+")),
  JEM_CANNOT_READ_FIELD_BEFORE_DEFINITION(JavaErrorBundle.message("illegal.forward.reference", ".+")),
  /**
   * Both placeholders take ".+", so any two non-empty names fill them.
   */
  JEM_CANNOT_ACCESS_FIELD_IN_CLASS(JavaErrorBundle.message("visibility.access.problem", ".+", ".+")),
  JEM_FIELD_NOT_PUBLIC_IN_CLASS(JavaErrorBundle.message("package.local.symbol", ".+", ".+")),
  JEM_FIELD_HAS_PRIVATE_ACCESS_IN_CLASS(JavaErrorBundle.message("private.symbol", ".+", ".+")),
  JEM_FIELD_HAS_PROTECTED_ACCESS_IN_CLASS(JavaErrorBundle.message("protected.symbol", ".+", ".+")),
  JEM_VARIABLE_ALREADY_DEFINED_IN_SCOPE(JavaErrorBundle.message("variable.already.defined", ".+")),
  JEM_CANNOT_RETURN_VALUE_FROM_VOID_METHOD(JavaErrorBundle.message("return.from.void.method")),
  JEM_CANNOT_RETURN_VALUE_FROM_CONSTRUCTOR(JavaErrorBundle.message("return.from.constructor")),
  /**
   * When two patterns match the same message, fromMessage returns the earlier constant, so
   * reordering constants can change results.
   */
  JEM_CANNOT_RESOLVE_METHOD_IN(JavaErrorBundle.message("ambiguous.method.call.no.match", ".+", ".+")),
  JEM_CANNOT_RESOLVE_METHOD(JavaErrorBundle.message("cannot.resolve.method", ".+")),
  JEM_MISSING_RETURN_STATEMENT(JavaErrorBundle.message("missing.return.statement")),
  JEM_WRONG_NUMBER_OF_TYPE_ARGUMENTS(JavaErrorBundle.message("generics.wrong.number.of.type.arguments", ".+", ".+")),
  /**
   * A null pattern gives a null regex, which fromMessage counts as no match, so this constant is
   * reached only as the fallback.
   */
  JEM_UNKNOWN(null);

  companion object {
    /**
     * Function to find matched enumeration value for the event error
     * Could return the [JavaErrorMessages.JEM_UNKNOWN] if nothing was found
     *
     * @param message event error message to match
     * @return [JavaErrorMessages] value which matched the message
     */
    fun fromMessage(message: String): JavaErrorMessages =
      values().firstOrNull { it.regex?.matches(message) ?: false } ?: JEM_UNKNOWN
  }

  /**
   * Built at most once per constant, on first access, and stays null when there is no pattern.
   */
  override val regex: Regex? by lazy { regexPattern?.let(String::toRegex) }
}
