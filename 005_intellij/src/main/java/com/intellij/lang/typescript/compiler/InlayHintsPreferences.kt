/*
 * Six hint switches in a data class, so two preferences are equal only when all six match.
 */
package com.intellij.lang.typescript.compiler

/** Which inlay hints the service is asked for. */
data class InlayHintsPreferences(
  val literalParameterName: Boolean,
  val nonLiteralParameterName: Boolean,
  val functionParameterType: Boolean,
  val variableType: Boolean,
  val functionLikeReturnType: Boolean,
  val enumMemberValue: Boolean,
) {
  /**
   * False only when every flag is off.
   */
  val anyEnabled: Boolean
    get() = literalParameterName || nonLiteralParameterName || functionParameterType || variableType || functionLikeReturnType || enumMemberValue
}
