/*
 * A signature presentation whose parameters all carry JavaScript-specific details.
 */
package com.intellij.javascript

class JSSignaturePresentation(
  override val parameters: List<JSParameterPresentation>,
  override val deprecated: Boolean
) : ParameterInfoHandlerWithColoredSyntax.SignaturePresentation
