/*
 * Picks a WrapExpressionFix out of a quick-fix descriptor, checking the wrapped mod-command action
 * first and the intention action otherwise.
 */
package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.quickfix.WrapExpressionFix
import com.intellij.openapi.util.TextRange

object WrapExpressionFixFilter : (HighlightInfo.IntentionActionDescriptor, TextRange) -> Any? {
  override fun invoke(descriptor: HighlightInfo.IntentionActionDescriptor, range: TextRange): Any? {
    // Any other fix type gives null.
    return (descriptor.action.asModCommandAction() ?: descriptor.action) as? WrapExpressionFix
  }
}
