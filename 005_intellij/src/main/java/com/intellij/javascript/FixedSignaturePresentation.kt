/*
 * Holds a signature's parameter presentations and its deprecation flag as fixed values.
 */
package com.intellij.javascript

class FixedSignaturePresentation(
  override val parameters: List<ParameterInfoHandlerWithColoredSyntax.ParameterPresentation>,
  override val deprecated: Boolean
) : ParameterInfoHandlerWithColoredSyntax.SignaturePresentation
