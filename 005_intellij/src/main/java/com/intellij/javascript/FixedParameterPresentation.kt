/*
 * Holds one parameter's display text, highlighted range and default value, all fixed.
 */
package com.intellij.javascript

import com.intellij.openapi.util.TextRange

class FixedParameterPresentation(
  override val text: String,
  override val range: TextRange?,
  override val defaultValue: String?
) : ParameterInfoHandlerWithColoredSyntax.ParameterPresentation
