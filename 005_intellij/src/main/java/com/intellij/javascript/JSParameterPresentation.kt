/*
 * Describes one JavaScript parameter for parameter info, adding its type and whether it is rest or
 * optional.
 */
package com.intellij.javascript

import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.util.TextRange

class JSParameterPresentation(
  override val text: String,
  override val defaultValue: String?,
  override val range: TextRange?,
  val type: JSType?,
  val isRest: Boolean,
  val isOptional: Boolean
) : ParameterInfoHandlerWithColoredSyntax.ParameterPresentation
