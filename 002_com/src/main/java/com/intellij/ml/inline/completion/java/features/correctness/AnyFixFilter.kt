/*
 * Accepts any quick-fix descriptor, returning its wrapped mod-command action when one exists and
 * the intention action itself otherwise.
 */
package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.util.TextRange

object AnyFixFilter : (HighlightInfo.IntentionActionDescriptor, TextRange) -> Any? {
  override fun invoke(descriptor: HighlightInfo.IntentionActionDescriptor, range: TextRange): Any? {
    return descriptor.action.asModCommandAction() ?: descriptor.action
  }
}
