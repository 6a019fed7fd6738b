/*
 * Picks an AddVariableInitializerFix out of a quick-fix descriptor, checking the wrapped
 * mod-command action first and the intention action otherwise.
 */
package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.quickfix.AddVariableInitializerFix
import com.intellij.openapi.util.TextRange

object AddVariableInitializerFixFilter : (HighlightInfo.IntentionActionDescriptor, TextRange) -> Any? {
  override fun invoke(descriptor: HighlightInfo.IntentionActionDescriptor, range: TextRange): Any? {
    // Null means the descriptor carries some other kind of fix.
    return (descriptor.action.asModCommandAction() ?: descriptor.action) as? AddVariableInitializerFix
  }
}
